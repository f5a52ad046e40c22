/*
 * Implements ConnectionProvider by building a ConnectionConfig from state held on the shared
 * CgmDataManager: transmitter info, sensor code info, the command handler's commands, the device
 * record's address and authentication keys, and one settings flag. Three criteria fields are
 * filled by separate setters and read later by getConnection, so those setters should run before a
 * connection is requested. getConnection also writes a default sensor code info back onto the
 * service when none is set.
 */
package com.fendaria.cgm.provider;

import com.fendaria.cgm.data.CgmDatabase;
import com.fendaria.cgm.model.CgmCommand;
import com.fendaria.cgm.model.SensorCode;
import com.fendaria.cgm.model.SensorCodeInfo;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.cgm.transmitter.mediator.BackfillCriteria;
import com.fendaria.cgm.transmitter.mediator.ConnectionConfig;
import com.fendaria.cgm.transmitter.mediator.ConnectionProvider;
import com.fendaria.cgm.transmitter.mediator.DiagnosticCriteria;
import com.fendaria.cgm.transmitter.mediator.MotionDataStartTime;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Passes information needed for a BLE connection
 */
final class CgmConnectionProvider implements ConnectionProvider{
	/**
	 * Package-visible and null until the matching setter runs; getConnection passes whatever these
	 * three hold at call time.
	 */
	BackfillCriteria sessionHandler;
	DiagnosticCriteria pairingHandler;
	MotionDataStartTime readingHandler;

	private CgmDataManager service;

	CgmConnectionProvider(CgmDataManager service){
		this.service = service;
	}

	@Override
	public final ConnectionConfig getConnection() {
		List<CgmCommand> commandList = service.m_commandHandler.getCommands();

		// This changes the service itself, so later calls and any other reader of
		// m_currentSensorCodeInfo see this default instead of null.
		if (service.m_currentSensorCodeInfo == null) {
			SensorCode df = new SensorCode("0000");
			service.m_currentSensorCodeInfo = new SensorCodeInfo.Builder()
					.setSensorCode(df)
					.build();
		}

		// m_currentDeviceRecord is dereferenced four times and must be non-null here; the argument
		// order has to match the ConnectionConfig constructor exactly.
		return new ConnectionConfig(service.m_currentTransmitterInfo,
				service.m_currentSensorCodeInfo,
				commandList,
				sessionHandler,
				pairingHandler,
				readingHandler,
				service.m_currentDeviceRecord.getDeviceAddress(),
				service.m_currentDeviceRecord.getAppAuthenticationPrimaryKey(),
				service.m_currentDeviceRecord.getAppAuthenticationSecondaryKey(),
				service.m_currentDeviceRecord.getAppAuthenticationTimestamp(),
				service.m_dal.getKeyValues().isFendariaProSettingsEnabled()
		);
	}

	// backfill window of three hours
	final void setPacketCriteria(CgmDatabase dataStore, TransmitterId transmitterId, TransmitterTime transmitterTime) {
		// Three hours becomes 10800 seconds, the window length that BackfillCriteria.create
		// receives.
		sessionHandler = BackfillCriteria.create(dataStore, transmitterId, transmitterTime, TimeUnit.HOURS.toSeconds(3L));
	}

	final void setDiagnosticDataCriteria(CgmDatabase dataStore, TransmitterId transmitterId) {
		// Replaces any earlier criteria, so only the latest call affects the next
		// ConnectionConfig.
		pairingHandler = DiagnosticCriteria.create(dataStore, transmitterId);
	}

	final void setMotionDataCriteria(CgmDatabase dataStore, TransmitterId transmitterId) {
		readingHandler = MotionDataStartTime.create(dataStore, transmitterId);
	}
}
