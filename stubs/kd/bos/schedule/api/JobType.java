// Stands in for the platform's JobType: when a background job runs.
package kd.bos.schedule.api;

public enum JobType {
    REALTIME
}
