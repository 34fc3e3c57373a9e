package cloudstub;

/** (to be written) */
public class ScheduleApi {

	static void register(final CloudStub s) {
	}
}
