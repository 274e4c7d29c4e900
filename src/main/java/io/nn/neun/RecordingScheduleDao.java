/*
 * The contract for the recording schedule store, with most lookups keyed by connection id.
 * RecordingScheduleDaoImpl runs each method as one blocking SQL statement.
 */
package io.nn.neun;

import com.dorvobex.purplesdk.sdkmodels.entity_models.RecordingScheduleModel;

import java.util.List;

/**
 * Scheduled recordings (RecordingScheduleModel), implemented by RecordingScheduleDaoImpl. The
 * methods block, so callers run them off the main thread. Lookups that find no row return null, or 0
 * for the numeric ones.
 */
public interface RecordingScheduleDao {
    void deleteAll();

    void deleteScheduleRecording(long uid);

    /** The status of the schedule for a channel name. */
    String getScheduleRecordingByName(long connectionId, String channelName);

    /**
     * When several rows match, which of their uids comes back is not fixed.
     */
    long getScheduleRecordingUid(long connectionId, String url);

    void insertScheduleRecording(RecordingScheduleModel model);

    /**
     * Changes nothing unless some row matches both the connection and the uid.
     */
    void updateScheduleRecordingStatus(long connectionId, long uid, String status);

    List<RecordingScheduleModel> getAllScheduleRecording();

    List<RecordingScheduleModel> getAllScheduleRecording(long connectionId);

    /**
     * Unlike the other lookups, this one and getScheduleRecordingUidSpedific do not filter by
     * connection.
     */
    List<RecordingScheduleModel> getALLrecordwithpkgname(String pkgname);

    /** The status of the schedule for a channel, show and start time. */
    String getScheduleRecording(long connectionId, String channelName, String showName, long startTime);

    RecordingScheduleModel getScheduledrecordingByShowName(long connectionId, String channelName, String showName, long startTime);

    /**
     * Matches on all five values and returns the uid as an int.
     */
    int getScheduleRecordingUidSpedific(String url, long startTime, long endTime, String recordpath, String showName);
}
