/*
 * Robolectric tests that pin down how each JSON record class reads its fields. Several classes
 * have both a constructor and a static fromJson, and the tests show that for an absent key the
 * constructor leaves null while fromJson leaves an empty string. They also show which array
 * readers drop entries that are not objects, and where a bad value stops the reading partway
 * through.
 */
package com.mirito.qhqx.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;

/** The JSON records of bean/: which keys they read, what an absent key leaves, what a bad one stops. */
@RunWith(RobolectricTestRunner.class)
public class BeanParseTest {

	private static JSONObject json(String text) throws JSONException {
		// Every single quote becomes a double quote, so test values can't contain one.
		return new JSONObject(text.replace('\'', '"'));
	}

	@Test
	public void cities() throws Exception {
		CityContent c = new CityContent(json("{'id':'63077','Name':'三江源','YubaoStationId':'','HasChild':1,"
				+ "'isSuzhou':'1','level':'2','latitude':'','lontitude':'101.5'}"));
		// A key present with an empty string reads as "", and an absent key stays null.
		assertEquals("", c.getYubaoStationId());
		assertNull(c.getShikuangStationId());
		assertTrue(c.isHasChild() && c.isSuzhou());
		// An empty latitude string reads as 0.0 instead of failing.
		assertEquals(0.0, c.getLat(), 0);
		assertEquals(101.5, c.getLon(), 0);
		// a non-numeric HasChild stops the reading of the keys after it
		c = new CityContent(json("{'Name':'a','HasChild':'x','isSuzhou':'1'}"));
		// Name comes before HasChild, so it is still read.
		assertEquals("a", c.getName());
		assertFalse(c.isSuzhou());
		// CityContent.fromArray keeps an entry for the non-object 3 as well, giving 2.
		assertEquals(2, CityContent.fromArray(new JSONArray("[{}, 3]")).size());
		// An empty level does not stop the reading, so lon is still 101.5.
		assertEquals(101.5, new CityContent(json("{'level':'','lontitude':'101.5'}")).getLon(), 0);

		CityInterested in = CityInterested.fromJson(json("{'city_id':'7','city_nm':'西宁','isSuzhou':'1'}"));
		assertEquals("", in.getRealtimeId());
		assertTrue(in.isSuzhou());
		// CityInterested.fromArray drops the 3 and keeps one entry.
		assertEquals(1, CityInterested.fromArray(new JSONArray("[{}, 3]")).size());
		CityInterested copy = CityInterested.fromCityContent(new CityContent(json("{'id':'7','Name':'x'}")));
		// A copy made from a CityContent gets the expire time "-1".
		assertEquals("-1", copy.getExpireTime());
		// The copy equals the record read from city_id 7 although their names differ, and a plain
		// String is never equal.
		assertTrue(copy.equals(in) && !in.equals("7"));

		Towns town = new Towns(json("{'realtimeID':'r','stationName':'湟源'}"));
		assertFalse(town.isSuzhou());
		assertNull(town.getCityId());
		// isSuzhou also accepts the string TRUE in capitals.
		assertTrue(new Towns(json("{'isSuzhou':'TRUE'}")).isSuzhou());
		town = Towns.fromJson(json("{'cityID':'9','forecastID':'f','isSuzhou':true}"));
		// The city id survives the trip from town to interested city and back.
		assertEquals("9", CityInterested.fromTown(town).toTown().getCityId());
		assertEquals("", town.getStationName());
	}

	@Test
	public void forecasts() throws Exception {
		WeatherDay day = WeatherDay.fromJson(json("{'weatherDay':'05/06','tempDescDay':'晴','tempLow':'-3'}"));
		// weatherDay holds the date and tempDescDay the day's weather.
		assertEquals("05/06 晴", day.getDate() + " " + day.getWeatherDay());
		assertEquals("", day.getWindLevelDay());
		day.setTemperatureHigh(null);
		// A null high temperature written out and read back returns as "".
		WeatherDay back = WeatherDay.fromJson(WeatherDay.toJson(day));
		assertEquals("-3", back.getTemperatureLow());
		assertEquals("", back.getTemperatureHigh());

		WeatherHour hour = WeatherHour.fromJson(json("{'forecastTime':'07 5 2026 08:30','temp':'-15'}"));
		// Month comes first: '07 5 2026 08:30' is read as 5 July 2026.
		assertEquals("2026-07-05 08:30", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(hour.getForecastTime()));
		// A time that won't parse leaves null instead of throwing.
		assertNull(WeatherHour.fromJson(json("{'forecastTime':'today'}")).getForecastTime());
		assertEquals(0, WeatherHour.fromJson(json("{}")).getTempColor()); // no temp, no color
		int coldest = hour.getTempColor();
		hour.setTemp("-10");
		// -15 and -10 get the same colour.
		assertEquals(coldest, hour.getTempColor());
		hour.setTemp("23.6");
		int warm = hour.getTempColor();
		hour.setTemp("24");
		// 23.6 and 24 fall on the same colour.
		assertEquals(warm, hour.getTempColor());

		// Only the upper-case NAME is read; the lower-case name key is ignored.
		WeatherIndex index = WeatherIndex.fromJson(json("{'NAME':'穿衣','INDEXLEVEL':'3','name':'x'}"));
		assertEquals("穿衣", index.getName());
		assertEquals("", index.getContent());
		WeatherPicture picture = new WeatherPicture(json("{'PicUrl480':'b.png'}"));
		// PicUrl480 is read as the big picture.
		assertEquals("b.png", picture.getPicBig());
		assertNull(picture.getPicSmall());
		assertEquals("", WeatherPicture.fromJson(json("{}")).getPicSmall());
	}

	@Test
	public void realStateAndMap() throws Exception {
		// awsReal can be a string holding a JSON array; the first element's wenDu and qiYa become
		// temperature and air pressure.
		WeatherReal real = new WeatherReal(json("{'awsReal':'[{\\'wenDu\\':\\'12.5\\',\\'qiYa\\':\\'770\\'}]',"
				+ "'Alarm':[{'AlertImage':'a.png'},{}]}"));
		assertEquals("12.5", real.getTemperature());
		assertEquals("770", real.getAirPressure());
		// The constructor skips alarm entries that have no AlertImage.
		assertEquals(Arrays.asList("a.png"), real.getAlarmImage());
		// An empty awsReal array leaves temperature null.
		assertNull(new WeatherReal(json("{'awsReal':[]}")).getTemperature());
		real = WeatherReal.fromJson(json("{'awsReal':{'wenDu':'3'},'Alarm':[{},{'AlertImage':'b.png'}]}"));
		// awsReal given as a plain object is read as well.
		assertEquals("3", real.getTemperature());
		assertEquals("", real.getWindSpeed());
		// fromJson keeps alarm entries without an image as "", so positions match the Alarm array.
		assertEquals(Arrays.asList("", "b.png"), real.getAlarmImage());
		// Without an Alarm key the image list is null, not empty.
		assertNull(WeatherReal.fromJson(json("{}")).getAlarmImage());

		GisBean gis = GisBean.fromJson(json("{'awsReal':{'wenDu':'5'},'Alarm':[{}]}"));
		assertEquals("5", gis.getTemperature());
		assertNull(gis.getImageDay());
		// GisBean drops empty alarm entries, which can leave an empty list.
		assertTrue(gis.getAlarmImage().isEmpty());
		gis = GisBean.fromJson(json("{'awsReal':{},'sevenDays':{'tempIconDay':'d1'}}"));
		assertEquals("d1", gis.getImageDay());
		assertNull(gis.getAlarmImage());
		try {
			// A missing awsReal throws JSONException even when the other fields are present.
			GisBean.fromJson(json("{'sevenDays':{}}"));
			fail("awsReal is required");
		} catch (JSONException expected) {
		}
	}

	@Test
	public void alertsAndTyphoons() throws Exception {
		WeatherAlerts alerts = WeatherAlerts.fromJson(json("{'Xinhao':[{'id':'10','QuXian':'西宁'},{'id':'9'}]}"));
		// Both Xinhao records land in group 0.
		WeatherAlert first = alerts.getChild(0).get(0);
		assertEquals("西宁", first.getCity());
		assertEquals("", first.getContent());
		// The record with id 10 sorts before the one with id 9.
		assertTrue(first.compareTo(alerts.getChild(0).get(1)) < 0);
		assertNull(alerts.getInformationList());
		assertEquals(1, alerts.getGroupCount());
		// Asking for a group that doesn't exist gives null instead of throwing.
		assertNull(alerts.getChild(2));
		// The push reader parses each string as JSON and drops the one that fails.
		assertEquals(1, WeatherAlert.fromJsonArrayForPush(new JSONArray("['{\"id\":\"1\"}', 'not json']")).size());

		Typhoon typhoon = new Typhoon(json("{'Num':'1509','Zname':'灿鸿'}"));
		assertNull(typhoon.getEname());
		// toString puts the English name in parentheses and prints null when it is absent.
		assertEquals("灿鸿(null)", typhoon.toString());
		assertEquals("", Typhoon.fromJson(json("{}")).getEname());
		TyphoonRoute route = new TyphoonRoute(json("{'tydate':'07-10 08','nowqiya':'950','date':'x'}"));
		// The date comes from tydate; the key named date is not read.
		assertEquals("07-10 08", route.getDate());
		assertNull(route.getQiya24());
		assertEquals("", TyphoonRoute.fromJson(json("{}")).getQiya24());
		// The non-object 5 is dropped, leaving four routes.
		assertEquals(4, TyphoonRoute.fromJsonArray(new JSONArray("[{}, {}, 5, {}, {}]")).size());
	}

	@Test
	public void reports() throws Exception {
		NaturalDisaster report = new NaturalDisaster(json("{'ID':'3','time':216000,'locale':'湟中','remote':'big.jpg'}"));
		// time is read as seconds: 216000 s is 2.5 days after the epoch, which formats as
		// 1970-01-03.
		assertEquals("1970-01-03", report.getTime());
		// locale is read as the address and remote as the large image.
		assertEquals("湟中", report.getAddress());
		assertEquals("big.jpg", report.getImageLarge());
		assertNull(report.getDesc());
		// The string entry is dropped, keeping one report.
		assertEquals(1, NaturalDisaster.fromJson(new JSONArray("[{}, 'x']")).size());

		StatSiteDetail row = StatSiteDetail.fromJson(json("{'CREATE_DATE_Sort':'20260105','VALUE':'3.2'}"));
		// CREATE_DATE_Sort is kept as text, and the absent VALUE2 reads as "".
		assertEquals("20260105", row.getCreate_date_sort());
		assertEquals("", row.getValue2());

		assertNull(new Tips(json("{'id':'1'}")).getName());
		assertEquals("", Tips.fromJson(json("{'id':'1'}")).getName());
		// The null entry is dropped, keeping one tip.
		assertEquals(1, Tips.fromJsonArray(new JSONArray("[{}, null]")).size());
	}
}
