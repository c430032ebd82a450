package cz.quadelia.mft.common.interfaces;

import cz.quadelia.mft.dto.VehicleDto;

public interface IVehicleSelectorListener {

	void onVehicleSelected(VehicleDto vehicle);

}
