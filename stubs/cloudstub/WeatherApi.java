package cloudstub;

/** (to be written) */
public class WeatherApi {

	static void register(final CloudStub s) {
	}
}
