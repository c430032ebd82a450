/*
 * Checks registering a new device: NewDeviceIntentService gets the name and number as extras, and
 * its reply JSON is read from the last REGISTRATION_FINISHED broadcast and parsed by
 * NewDeviceJsonConverter. The service relies on the configuration held by Singleton, which the
 * tests load from the stored pref_config after pairing. Without it, register returns null.
 */
package cz.quadelia.mft.service.welcomedialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cz.quadelia.mft.ServerTestBase;
import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.dto.DeviceDto;
import cz.quadelia.mft.dto.PairingDto;
import cz.quadelia.mft.dto.ServiceResponseDto;
import cz.quadelia.mft.service.configuration.ConfigurationJsonConverter;

import org.junit.Test;

public class NewDeviceJobsTest extends ServerTestBase {

	private static final String FINISHED = "cz.quadelia.mft.DeviceRegisteredBroadcastReceiver.REGISTRATION_FINISHED";
	private static final String JSON = "cz.quadelia.mft.EXTRA_NEW_DEVICE_RESPONSE_JSON";

	private String register(String name, long number) {
		runService(NewDeviceIntentService.class, new Intent()
				.putExtra("cz.quadelia.mft.EXTRA_DEVICE_NAME", name)
				.putExtra("cz.quadelia.mft.EXTRA_DEVICE_ID", number));
		return lastBroadcastExtra(FINISHED, JSON);
	}

	@Test
	public void registeredDeviceIsInTheNextConfigurationAndPairsWithTheKey() {
		pairNewOrganization(777000501L);
		Singleton.getInstance().setConfig(ConfigurationJsonConverter.convert(prefs.getString("pref_config", null)).data);

		NewDeviceJsonConverter.NewDeviceJsonResponse response = NewDeviceJsonConverter.convert(register("Van 7", 777000502L));

		assertEquals(0, response.status);
		assertEquals("Van 7", response.data.name);
		assertTrue(response.data.accepted);
		// A freshly downloaded configuration lists the device with the number it was registered
		// under.
		DeviceDto listed = ConfigurationJsonConverter.convert(downloadConfiguration()).data.getDeviceById(response.data.idDev);
		assertEquals("Van 7", listed.name);
		assertEquals(777000502L, listed.phoneNumber.longValue());

		// Pairing with the organization's acceptance key under the new number gets the registered
		// device's id, already accepted.
		PairingDto van = pair(server.getOrganizations().get(0).dto.acceptanceKey, 777000502L);
		assertEquals(response.data.idDev, van.idDev);
		assertTrue(van.accepted);
	}

	@Test
	public void withoutConfigurationNothingIsSentAndARefusedKeyGetsTheServersStatus() {
		pairNewOrganization(777000503L);

		assertNull(register("Van 8", 777000504L));

		Singleton.getInstance().setConfig(ConfigurationJsonConverter.convert(prefs.getString("pref_config", null)).data);
		// With a stored key that the server refuses, the server answers STATUS_UNAUTHORIZED, and
		// the organization is still expected to hold a single device.
		prefs.edit().putString("pref_security_key", "00000000-0000-0000-0000-000000000000").commit();
		assertEquals(ServiceResponseDto.STATUS_UNAUTHORIZED, NewDeviceJsonConverter.convert(register("Van 8", 777000504L)).status);
		assertEquals(1, server.getOrganizations().get(0).dto.devices.size());
	}
}
