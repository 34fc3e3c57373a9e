package cloudstub;

/** (to be written) */
public class WeatherApi {

	static void register(final CloudStub s) {
		registerForScheduleEditor(s);
	}

	/**
	 * Written by the schedules issue (7) only because the schedule editor loads nothing until
	 * getweatherbydevid answers: the five forecast days with their watering percentage (100, no
	 * fine-tune stored here), item 4 being today. The weather issue's full forecast replaces it.
	 */
	static void registerForScheduleEditor(final CloudStub s) {
		s.on("getweatherbydevid", req -> {
			if (s.table("devices").get(req.num("devid")) == null) {
				return CloudStub.err("3851", "No such controller.");
			}
			java.util.List<Table.Row> days = new java.util.ArrayList<Table.Row>();
			for (int i = 0; i < 5; i++) {
				Table.Row day = new Table.Row();
				day.put("day", String.valueOf(4 - i));
				day.put("finetune", "100");
				days.add(day);
			}
			Table.Row data = new Table.Row();
			data.put("weather", days);
			return CloudStub.ok(data);
		});
	}
}
