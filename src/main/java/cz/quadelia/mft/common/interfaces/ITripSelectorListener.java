package cz.quadelia.mft.common.interfaces;

import cz.quadelia.mft.dto.TripDto;

public interface ITripSelectorListener {

	void onTripSelected(TripDto trip);

}
