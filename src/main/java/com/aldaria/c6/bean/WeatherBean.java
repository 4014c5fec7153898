/*
 * Holds a response as plain mutable state: a top-level object with a code, a message, a result
 * flag and one nested DataBean. DataBean carries a long flat list of location, forecast and
 * reading fields. Nothing here computes or checks anything, and each getter returns exactly what
 * the matching setter last stored, so whatever fills the object decides what every field means.
 * Until a setter runs, String and Object fields stay null, int fields stay 0 and Result stays
 * false, so readers must treat those defaults as not filled in. Data itself can be null, so
 * callers need to check it before reaching into the nested fields.
 */
package com.aldaria.c6.bean;

/**
 * The four fields use capitalised names, and the accessors follow the usual bean pattern from
 * them: getCode, getData, getMsg, and isResult for the boolean.
 */
public class WeatherBean {

    private String Code;
    /**
     * Data stays null until setData is called, and getData hands back the same reference, so
     * changes made through it show up in this bean.
     */
    private DataBean Data;
    private String Msg;
    /**
     * Result is a primitive boolean, so an unset value reads as false and cannot be told apart
     * from an explicit false.
     */
    private boolean Result;

    public String getCode() {
        return Code;
    }

    public DataBean getData() {
        return Data;
    }

    public String getMsg() {
        return Msg;
    }

    /**
     * Uses the is prefix because Result is a primitive boolean, matching bean accessor naming.
     */
    public boolean isResult() {
        return Result;
    }

    public void setCode(String Code) {
        this.Code = Code;
    }

    /**
     * Stores the reference as given; passing null clears the nested data and makes getData return
     * null.
     */
    public void setData(DataBean Data) {
        this.Data = Data;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public void setResult(boolean Result) {
        this.Result = Result;
    }

    /**
     * DataBean is a static nested class, so it can be created on its own without an enclosing
     * WeatherBean. It holds single named fields rather than lists, so every day and every reading
     * has its own field and accessor pair.
     */
    public static class DataBean {

        /**
         * id, status and flag are ints, so each reads as 0 until set.
         */
        private int id;
        private int status;
        private int flag;
        /**
         * count, like pm10, no2, so2 and co further down, is typed Object: any value can be
         * stored, and readers need an instanceof check before casting it.
         */
        private Object count;
        /**
         * The strings from ccode through updatetime are kept as given, with no parsing or format
         * checks; lt and ht are strings too, so any numeric use needs a parse by the caller.
         */
        private String ccode;
        private String citycode;
        private String city;
        private String pcode;
        private String province;
        private String country;
        private String lt;
        private String ht;
        private String updatetime;
        /**
         * Days 1 to 7 each have the same five fields in the same order: dayNw, dayNwt, dayNl,
         * dayNh and dayN. Adding a day means adding five fields and ten accessors by hand.
         */
        private String day1w;
        private String day1wt;
        private String day1l;
        private String day1h;
        private String day1;
        private String day2w;
        private String day2wt;
        private String day2l;
        private String day2h;
        private String day2;
        private String day3w;
        private String day3wt;
        private String day3l;
        private String day3h;
        private String day3;
        private String day4w;
        private String day4wt;
        private String day4l;
        private String day4h;
        private String day4;
        private String day5w;
        private String day5wt;
        private String day5l;
        private String day5h;
        private String day5;
        private String day6w;
        private String day6wt;
        private String day6l;
        private String day6h;
        private String day6;
        private String day7w;
        private String day7wt;
        private String day7l;
        private String day7h;
        private String day7;
        /**
         * Eight h fields follow, with suffixes from 2 to 23 in steps of 3. Each is an independent
         * string, and nothing ties them to the day fields.
         */
        private String h2;
        private String h5;
        private String h8;
        private String h11;
        private String h14;
        private String h17;
        private String h20;
        private String h23;
        /**
         * daytime, nighttime and their t-suffixed partners are four separate strings; setting one
         * never updates another.
         */
        private String daytime;
        private String nighttime;
        private String daytimet;
        private String nighttimet;
        /**
         * pm25 and air are ints, so 0 is both the default and a possible stored value. pm10, in
         * contrast, is Object and reads as null when unset, so the two readings need different
         * checks.
         */
        private int pm25;
        private Object pm10;
        private int air;
        /**
         * airn is a String kept next to the int air; the two are set separately and nothing keeps
         * them consistent.
         */
        private String airn;
        private Object no2;
        private Object so2;
        private Object co;

        /**
         * Getters in this class only return the field, so reading has no side effects and can be
         * repeated in any order.
         */
        public int getId() {
            return id;
        }

        public int getStatus() {
            return status;
        }

        public int getFlag() {
            return flag;
        }

        /**
         * Returns the stored Object as is, for example a Double if one was set, so the caller's
         * cast must match what was stored or a ClassCastException follows.
         */
        public Object getCount() {
            return count;
        }

        public String getCcode() {
            return ccode;
        }

        public String getCitycode() {
            return citycode;
        }

        public String getCity() {
            return city;
        }

        public String getPcode() {
            return pcode;
        }

        public String getProvince() {
            return province;
        }

        public String getCountry() {
            return country;
        }

        public String getLt() {
            return lt;
        }

        public String getHt() {
            return ht;
        }

        public String getUpdatetime() {
            return updatetime;
        }

        /**
         * Day 1 accessors; the same pattern repeats unchanged for days 2 to 7, so a change to one
         * day's type or name has to be repeated for the other six.
         */
        public String getDay1w() {
            return day1w;
        }

        public String getDay1wt() {
            return day1wt;
        }

        public String getDay1l() {
            return day1l;
        }

        public String getDay1h() {
            return day1h;
        }

        public String getDay1() {
            return day1;
        }

        public String getDay2w() {
            return day2w;
        }

        public String getDay2wt() {
            return day2wt;
        }

        public String getDay2l() {
            return day2l;
        }

        public String getDay2h() {
            return day2h;
        }

        public String getDay2() {
            return day2;
        }

        public String getDay3w() {
            return day3w;
        }

        public String getDay3wt() {
            return day3wt;
        }

        public String getDay3l() {
            return day3l;
        }

        public String getDay3h() {
            return day3h;
        }

        public String getDay3() {
            return day3;
        }

        public String getDay4w() {
            return day4w;
        }

        public String getDay4wt() {
            return day4wt;
        }

        public String getDay4l() {
            return day4l;
        }

        public String getDay4h() {
            return day4h;
        }

        public String getDay4() {
            return day4;
        }

        public String getDay5w() {
            return day5w;
        }

        public String getDay5wt() {
            return day5wt;
        }

        public String getDay5l() {
            return day5l;
        }

        public String getDay5h() {
            return day5h;
        }

        public String getDay5() {
            return day5;
        }

        public String getDay6w() {
            return day6w;
        }

        public String getDay6wt() {
            return day6wt;
        }

        public String getDay6l() {
            return day6l;
        }

        public String getDay6h() {
            return day6h;
        }

        public String getDay6() {
            return day6;
        }

        public String getDay7w() {
            return day7w;
        }

        public String getDay7wt() {
            return day7wt;
        }

        public String getDay7l() {
            return day7l;
        }

        public String getDay7h() {
            return day7h;
        }

        public String getDay7() {
            return day7;
        }

        /**
         * The h accessors return strings, so callers comparing them as numbers must parse first,
         * and a null means the field was never set.
         */
        public String getH2() {
            return h2;
        }

        public String getH5() {
            return h5;
        }

        public String getH8() {
            return h8;
        }

        public String getH11() {
            return h11;
        }

        public String getH14() {
            return h14;
        }

        public String getH17() {
            return h17;
        }

        public String getH20() {
            return h20;
        }

        public String getH23() {
            return h23;
        }

        public String getDaytime() {
            return daytime;
        }

        public String getNighttime() {
            return nighttime;
        }

        public String getDaytimet() {
            return daytimet;
        }

        public String getNighttimet() {
            return nighttimet;
        }

        public int getPm25() {
            return pm25;
        }

        /**
         * Returns null when pm10 was never set, unlike getPm25, which returns 0.
         */
        public Object getPm10() {
            return pm10;
        }

        public int getAir() {
            return air;
        }

        public String getAirn() {
            return airn;
        }

        public Object getNo2() {
            return no2;
        }

        public Object getSo2() {
            return so2;
        }

        public Object getCo() {
            return co;
        }

        /**
         * Setters overwrite the field with no range or null checks; any int, including a negative
         * one, is accepted for id.
         */
        public void setId(int id) {
            this.id = id;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        /**
         * Accepts any Object, including null, which puts count back in its unset state.
         */
        public void setCount(Object count) {
            this.count = count;
        }

        public void setCcode(String ccode) {
            this.ccode = ccode;
        }

        public void setCitycode(String citycode) {
            this.citycode = citycode;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setPcode(String pcode) {
            this.pcode = pcode;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setLt(String lt) {
            this.lt = lt;
        }

        public void setHt(String ht) {
            this.ht = ht;
        }

        public void setUpdatetime(String updatetime) {
            this.updatetime = updatetime;
        }

        /**
         * Each day setter writes only its own field, so filling a full day takes five calls, and a
         * partly filled day keeps null in the rest.
         */
        public void setDay1w(String day1w) {
            this.day1w = day1w;
        }

        public void setDay1wt(String day1wt) {
            this.day1wt = day1wt;
        }

        public void setDay1l(String day1l) {
            this.day1l = day1l;
        }

        public void setDay1h(String day1h) {
            this.day1h = day1h;
        }

        public void setDay1(String day1) {
            this.day1 = day1;
        }

        public void setDay2w(String day2w) {
            this.day2w = day2w;
        }

        public void setDay2wt(String day2wt) {
            this.day2wt = day2wt;
        }

        public void setDay2l(String day2l) {
            this.day2l = day2l;
        }

        public void setDay2h(String day2h) {
            this.day2h = day2h;
        }

        public void setDay2(String day2) {
            this.day2 = day2;
        }

        public void setDay3w(String day3w) {
            this.day3w = day3w;
        }

        public void setDay3wt(String day3wt) {
            this.day3wt = day3wt;
        }

        public void setDay3l(String day3l) {
            this.day3l = day3l;
        }

        public void setDay3h(String day3h) {
            this.day3h = day3h;
        }

        public void setDay3(String day3) {
            this.day3 = day3;
        }

        public void setDay4w(String day4w) {
            this.day4w = day4w;
        }

        public void setDay4wt(String day4wt) {
            this.day4wt = day4wt;
        }

        public void setDay4l(String day4l) {
            this.day4l = day4l;
        }

        public void setDay4h(String day4h) {
            this.day4h = day4h;
        }

        public void setDay4(String day4) {
            this.day4 = day4;
        }

        public void setDay5w(String day5w) {
            this.day5w = day5w;
        }

        public void setDay5wt(String day5wt) {
            this.day5wt = day5wt;
        }

        public void setDay5l(String day5l) {
            this.day5l = day5l;
        }

        public void setDay5h(String day5h) {
            this.day5h = day5h;
        }

        public void setDay5(String day5) {
            this.day5 = day5;
        }

        public void setDay6w(String day6w) {
            this.day6w = day6w;
        }

        public void setDay6wt(String day6wt) {
            this.day6wt = day6wt;
        }

        public void setDay6l(String day6l) {
            this.day6l = day6l;
        }

        public void setDay6h(String day6h) {
            this.day6h = day6h;
        }

        public void setDay6(String day6) {
            this.day6 = day6;
        }

        public void setDay7w(String day7w) {
            this.day7w = day7w;
        }

        public void setDay7wt(String day7wt) {
            this.day7wt = day7wt;
        }

        public void setDay7l(String day7l) {
            this.day7l = day7l;
        }

        public void setDay7h(String day7h) {
            this.day7h = day7h;
        }

        public void setDay7(String day7) {
            this.day7 = day7;
        }

        /**
         * The h setters store whatever string is passed; an empty string and null are both kept as
         * given, so readers must check for both.
         */
        public void setH2(String h2) {
            this.h2 = h2;
        }

        public void setH5(String h5) {
            this.h5 = h5;
        }

        public void setH8(String h8) {
            this.h8 = h8;
        }

        public void setH11(String h11) {
            this.h11 = h11;
        }

        public void setH14(String h14) {
            this.h14 = h14;
        }

        public void setH17(String h17) {
            this.h17 = h17;
        }

        public void setH20(String h20) {
            this.h20 = h20;
        }

        public void setH23(String h23) {
            this.h23 = h23;
        }

        public void setDaytime(String daytime) {
            this.daytime = daytime;
        }

        public void setNighttime(String nighttime) {
            this.nighttime = nighttime;
        }

        public void setDaytimet(String daytimet) {
            this.daytimet = daytimet;
        }

        public void setNighttimet(String nighttimet) {
            this.nighttimet = nighttimet;
        }

        /**
         * Storing 0 here leaves pm25 indistinguishable from never calling this setter.
         */
        public void setPm25(int pm25) {
            this.pm25 = pm25;
        }

        /**
         * A number, a string or null can all be stored for pm10, and getPm10 returns that same
         * reference.
         */
        public void setPm10(Object pm10) {
            this.pm10 = pm10;
        }

        public void setAir(int air) {
            this.air = air;
        }

        public void setAirn(String airn) {
            this.airn = airn;
        }

        /**
         * The no2, so2 and co setters mirror setPm10: any Object or null is stored unchanged.
         */
        public void setNo2(Object no2) {
            this.no2 = no2;
        }

        public void setSo2(Object so2) {
            this.so2 = so2;
        }

        /**
         * With only the implicit default constructor, every field is filled through these setters
         * one by one.
         */
        public void setCo(Object co) {
            this.co = co;
        }
    }
}
