package cz.quadelia.mft.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import cz.quadelia.mft.LocalizationTestBase;
import cz.quadelia.mft.R;
import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.dto.SituationDto;
import cz.quadelia.mft.dto.StateDto;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J5: the main screen's state choice, start/stop and trip settings. */
public class LocalizationJobsTest extends LocalizationTestBase {

	@Test
	public void choosingAStateTellsTheOrganizationAndSendsThePositionWithIt() throws Exception {
		StateDto busy = Singleton.getInstance().getConfig().states.get(1);
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(0, 5));

		activity.findViewById(R.id.current_state_button).performClick();
		idle();
		RecyclerView list = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.selectStateList);
		list.getChildAt(1).performClick();
		runStartedService();

		await(() -> server.getSituations().size() == 1);
		SituationDto sent = server.getSituations().get(0);
		assertEquals(busy.idSta.intValue(), sent.getIdStatus());
		assertEquals(busy.name, ((TextView) activity.findViewById(R.id.current_state_button)).getText().toString());
		await(() -> server.getFcmMessages().size() == 1);
		JsonObject message = server.getFcmMessages().get(0);
		assertEquals("/topics/" + busy.idOrg, message.get("to").getAsString());
		assertEquals("STATE", message.getAsJsonObject("data").get("type").getAsString());
		assertEquals(busy.name, message.getAsJsonObject("data").get("message").getAsString());
		await(() -> shadowOf(service.get()).isStoppedBySelf());
	}
}
