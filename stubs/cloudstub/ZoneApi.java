package cloudstub;

/** (to be written) */
public class ZoneApi {

	static void register(final CloudStub s) {
	}
}
