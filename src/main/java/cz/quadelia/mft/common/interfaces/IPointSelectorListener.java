package cz.quadelia.mft.common.interfaces;

import cz.quadelia.mft.dto.PointDto;

public interface IPointSelectorListener {

	void deletePoint(PointDto point);

	void showPointOnMap(PointDto point);

}
