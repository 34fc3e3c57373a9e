package cloudstub;

/** (to be written) */
public class SettingsApi {

	static void register(final CloudStub s) {
	}
}
