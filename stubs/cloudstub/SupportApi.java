package cloudstub;

/** (to be written) */
public class SupportApi {

	static void register(final CloudStub s) {
	}
}
