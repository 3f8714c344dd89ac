/*
 * Builds fixed sample data in memory: three orders from trips(), two from tripsOwn(), four
 * vehicle-type pairs from carTypes() and an empty chat list from getChats(). Each method builds a
 * new ArrayList and new objects on every call, so a caller can change what it gets back without
 * affecting later calls. The only shared state is the two static arrays.
 */
package ir.quarivik.rahinodriver.dataBase;

import ir.quarivik.rahinodriver.pojo.ObjChat;
import ir.quarivik.rahinodriver.pojo.ObjValue;
import ir.quarivik.rahinodriver.pojo.ObjectOrder;

import java.util.ArrayList;
import java.util.List;

public class DataProvider {
    /**
     * Index i holds the glyph for digit i, so a digit d maps to DIGITS[d]; for example, 7 gives
     * DIGITS[7]. The trailing comma is legal in a Java array initializer and adds no element, so
     * the length stays 10.
     */
    public static final String[] DIGITS = {"۰", "۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹",};
    /**
     * Holds 32 letters in alphabet order, with the first entry being a multi-character string
     * rather than a single character.
     */
    public static final String[] LETTERS = {  "الف", "ب", "پ", "ت", "ث", "ج", "چ", "ح", "خ", "د",
            "ذ", "ر", "ز", "ژ", "س", "ش", "ص", "ض", "ط", "ظ", "ع", "غ", "ف", "ق", "ک", "گ", "ل", "م", "ن", "و", "ه", "ی" };

    /**
     * Builds three orders with ids 1 to 3, added in id order, so list index = id - 1.
     */
    public static List<ObjectOrder> trips(){

        // A new list on every call means one caller's removals or reorders never reach another
        // caller.
        List<ObjectOrder> TempList = new ArrayList<>();
        //1
        ObjectOrder obj = new ObjectOrder();
        obj.setAddressStart("بلوار سیبویه - مسجد ساجدین");
        obj.setStartLat(29.606975);
        obj.setStartLng(52.535026);
        obj.setAddressDestination("شهرک گلستان - مجتمع خلیج فارس");
        obj.setDestLat(29.755684);
        obj.setDestLng(52.428841);
        obj.setId(1);
        obj.setPassengerCount(13);
        obj.setPrice(35000);
        // Commission is stored exactly as given here; no code in this class derives it from price.
        obj.setCommission(25);
        obj.setPassengerName("آقای مسافر اول");
        obj.setPassengerPhone("09120000001");
        obj.setServiceType(1);
        obj.setTripDate("۱۳۹۸/۰۸/۱۲");
        // Order 1 has service type 1 and leaves the return date and end time as empty strings, not
        // null, while the type-2 orders below fill both fields. Code reading these fields must
        // handle an empty string.
        obj.setTripDateReturn("");
        obj.setTimeStart("۷:۳۰");
        obj.setTimeEnd("");
        obj.setFoodService(true);
        obj.setExclusive(false);
        obj.setDescription("لورم ایپسوم متن ساختگی با تولید سادگی نامفهوم از صنعت چاپ و با استفاده از طراحان گرافیک است. چاپگرها و متون بلکه روزنامه و مجله در ستون");
        TempList.add(obj);

        //2
        ObjectOrder objObjectTrip = new ObjectOrder();
        objObjectTrip.setAddressStart("بلوار بهشتی - پارک خلدبرین");
        objObjectTrip.setStartLat(29.624140);
        objObjectTrip.setStartLng(52.511775);
        objObjectTrip.setAddressDestination("بلوار ستارخان - خیابان رویا - کوچه ۷/۱");
        objObjectTrip.setDestLat(29.629887);
        objObjectTrip.setDestLng(52.494821);
        objObjectTrip.setId(2);
        objObjectTrip.setPassengerCount(32);
        objObjectTrip.setPrice(90000);
        objObjectTrip.setCommission(20);
        objObjectTrip.setPassengerName("آقای مسافر دوم");
        objObjectTrip.setPassengerPhone("09120000002");
        objObjectTrip.setServiceType(2);
        objObjectTrip.setTripDate("۱۳۹۸/۰۸/۱۵");
        // The return date equals the trip date here, so a same-day return is a valid combination.
        objObjectTrip.setTripDateReturn("۱۳۹۸/۰۸/۱۵");
        objObjectTrip.setTimeStart("۹:۳۰");
        objObjectTrip.setTimeEnd("۱۱:۳۰");
        objObjectTrip.setFoodService(false);
        objObjectTrip.setExclusive(false);
        objObjectTrip.setDescription("لورم ایپسوم متن ساختگی با تولید سادگی نامفهوم از صنعت چاپ و با استفاده از طراحان گرافیک است. چاپگرها و متون بلکه روزنامه و مجله در ستون");
        TempList.add(objObjectTrip);

        //3
        ObjectOrder objObjectTrip3 = new ObjectOrder();
        objObjectTrip3.setAddressStart("خیابان زرگری - پاساژ سینا");
        objObjectTrip3.setStartLat(29.635157);
        objObjectTrip3.setStartLng(52.495387);
        objObjectTrip3.setAddressDestination("معالی آباد - خیابان پزشکان - کوچه ۵");
        objObjectTrip3.setDestLat(29.677039);
        objObjectTrip3.setDestLng(52.460019);
        objObjectTrip3.setId(3);
        objObjectTrip3.setPassengerCount(47);
        objObjectTrip3.setPrice(128000);
        objObjectTrip3.setCommission(25);
        objObjectTrip3.setPassengerName("آقای مسافر سوم");
        objObjectTrip3.setPassengerPhone("09120000003");
        objObjectTrip3.setServiceType(2);
        objObjectTrip3.setTripDate("۱۳۹۸/۰۸/۱۸");
        objObjectTrip3.setTripDateReturn("۱۳۹۸/۰۸/۱۸");
        objObjectTrip3.setTimeStart("۷:۳۰");
        objObjectTrip3.setTimeEnd("۱۲:۳۰");
        objObjectTrip3.setFoodService(true);
        // Order 3 is the only order from trips() with exclusive set to true.
        objObjectTrip3.setExclusive(true);
        objObjectTrip3.setDescription("لورم ایپسوم متن ساختگی با تولید سادگی نامفهوم از صنعت چاپ و با استفاده از طراحان گرافیک است. چاپگرها و متون بلکه روزنامه و مجله در ستون");
        TempList.add(objObjectTrip3);
        return TempList;
    }
    /**
     * Builds two orders. The first matches order 1 of trips() field by field. The second matches
     * order 2 except that exclusive is true instead of false.
     */
    public static List<ObjectOrder> tripsOwn(){

        List<ObjectOrder> TempList = new ArrayList<>();
        //1
        ObjectOrder obj = new ObjectOrder();
        obj.setAddressStart("بلوار سیبویه - مسجد ساجدین");
        obj.setStartLat(29.606975);
        obj.setStartLng(52.535026);
        obj.setAddressDestination("شهرک گلستان - مجتمع خلیج فارس");
        obj.setDestLat(29.755684);
        obj.setDestLng(52.428841);
        obj.setId(1);
        obj.setPassengerCount(13);
        obj.setPrice(35000);
        obj.setCommission(25);
        obj.setPassengerName("آقای مسافر اول");
        obj.setPassengerPhone("09120000001");
        obj.setServiceType(1);
        obj.setTripDate("۱۳۹۸/۰۸/۱۲");
        obj.setTripDateReturn("");
        obj.setTimeStart("۷:۳۰");
        obj.setTimeEnd("");
        obj.setFoodService(true);
        obj.setExclusive(false);
        obj.setDescription("لورم ایپسوم متن ساختگی با تولید سادگی نامفهوم از صنعت چاپ و با استفاده از طراحان گرافیک است. چاپگرها و متون بلکه روزنامه و مجله در ستون");
        TempList.add(obj);

        //2
        ObjectOrder objObjectTrip = new ObjectOrder();
        objObjectTrip.setAddressStart("بلوار بهشتی - پارک خلدبرین");
        objObjectTrip.setStartLat(29.624140);
        objObjectTrip.setStartLng(52.511775);
        objObjectTrip.setAddressDestination("بلوار ستارخان - خیابان رویا - کوچه ۷/۱");
        objObjectTrip.setDestLat(29.629887);
        objObjectTrip.setDestLng(52.494821);
        objObjectTrip.setId(2);
        objObjectTrip.setPassengerCount(32);
        objObjectTrip.setPrice(90000);
        objObjectTrip.setCommission(20);
        objObjectTrip.setPassengerName("آقای مسافر دوم");
        objObjectTrip.setPassengerPhone("09120000002");
        objObjectTrip.setServiceType(2);
        objObjectTrip.setTripDate("۱۳۹۸/۰۸/۱۵");
        objObjectTrip.setTripDateReturn("۱۳۹۸/۰۸/۱۵");
        objObjectTrip.setTimeStart("۹:۳۰");
        objObjectTrip.setTimeEnd("۱۱:۳۰");
        objObjectTrip.setFoodService(false);
        // This line is the one field where this order differs from order 2 of trips().
        objObjectTrip.setExclusive(true);
        objObjectTrip.setDescription("لورم ایپسوم متن ساختگی با تولید سادگی نامفهوم از صنعت چاپ و با استفاده از طراحان گرافیک است. چاپگرها و متون بلکه روزنامه و مجله در ستون");
        TempList.add(objObjectTrip);

        // Returns two entries, so this list is shorter than the one from trips().
        return TempList;
    }
    /**
     * Builds four pairs whose first argument is a string key from "1" to "4", in ascending order.
     * Because the keys are strings, a lookup must compare them with equals rather than as numbers.
     */
    public static List<ObjValue> carTypes() {
        List<ObjValue> list = new ArrayList<>();
        list.add(new ObjValue("1", "ون"));
        list.add(new ObjValue("2", "مینی بوس"));
        list.add(new ObjValue("3", "میدل باس"));
        list.add(new ObjValue("4", "اتوبوس"));
        return list;
    }

    /**
     * Returns a new, empty list on every call, so callers always see size 0. Anything a caller
     * adds to it is gone on the next call.
     */
    public static List<ObjChat> getChats() {
        List<ObjChat> chats = new ArrayList<>();
        return chats;
    }
}
