package prilavik.application.scheduler.job;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import laf.application.scheduler.calendar.XDate;

/**
 * The jobs read ./<year>Holiday.csv from the working directory: the test writes one for 2031.
 */
public class BusinessDayJobTest {

	private final File holidays = new File("./2031Holiday.csv");

	@Before
	public void writeHolidays() throws Exception {
		// 2031-01-24 is a Friday before a Saturday 25th; 2031-08-29 is the Friday before Sunday the 31st
		Files.write(holidays.toPath(), "year,month,day,memorial\n2031,1,24,A\n2031,Aug,29,B\n"
				.getBytes(StandardCharsets.UTF_8));
	}

	@After
	public void deleteHolidays() {
		holidays.delete();
	}

	@Test
	public void payDaySkipsWeekendsAndHolidays() throws Exception {
		PayDayJob job = new PayDayJob("Pay Day Job");
		assertEquals(new XDate(2031, 1, 23), job.getPayDay(new XDate(2031, 1, 5)));
		assertEquals(new XDate(2031, 2, 25), job.getPayDay(new XDate(2031, 2, 5)));
	}

	@Test
	public void lastDaySkipsWeekendsAndHolidays() throws Exception {
		LastDayJob job = new LastDayJob("Last Day Job");
		assertEquals(new XDate(2031, 8, 28), job.getLastDay(new XDate(2031, 8, 5)));
		assertEquals(new XDate(2031, 3, 31), job.getLastDay(new XDate(2031, 3, 5)));
	}
}
