package cz.quadelia.mft.common.interfaces;

import cz.quadelia.mft.dto.StateDto;

public interface IStateSelectorListener {

	void onStateSelected(StateDto state);

}
