/*
 * Holds one weather report for a city. It carries identifiers, date and weekday, condition text
 * and the current, high and low temperatures. It also has an image number, humidity, pressure,
 * wind speed, direction and power, and the last update time. Three further text blocks hold the
 * life index, air quality and the 7-day and 24-hour forecasts. Only cityid and img are ints; every
 * other value is a String, so numbers such as temperatures arrive as text and must be parsed
 * before any arithmetic. Unlike most beans here it does not implement Serializable.
 */
package com.ed.happlyhome.entity;

/**
 * 天气实体类
 */
public class WeatherEntity {

    private String city; //城市
    /**
     * The city id is an int, while citycode below is a String, so the two identifiers cannot be
     * compared directly.
     */
    private int cityid; //城市id
    private String citycode; //城市编码
    private String date; //时间
    private String week; //星期几
    private String weather; //天气
    /**
     * Kept as text, like temphigh and templow; a blank or non-numeric value would make
     * Integer.parseInt throw NumberFormatException, so check before converting.
     */
    private String temp; //气温
    private String temphigh; //最高温度
    private String templow; //最低温度
    /**
     * The only other int besides cityid; it is a number rather than an image path, and this class
     * gives no mapping from values to pictures.
     */
    private int img; //天气图片
    private String humidity; //湿度
    private String pressure; //气压
    private String windspeed; //风速
    private String winddirect; //风向
    private String windpower; //风力
    /**
     * Kept as text, with no time zone or format applied here.
     */
    private String updatetime; //最后更新时间
    /**
     * The life index is one raw String; any split into separate index entries happens outside this
     * class.
     */
    private String index; //生活指数
    private String aqi; //空气质量
    /**
     * The 7-day forecast is a single String rather than a list, and hourly below holds the 24-hour
     * forecast the same way.
     */
    private String daily; //7日内天气
    private String hourly; //24小时内天气情况

    public String getAqi() {
        return aqi;
    }

    public String getCity() {
        return city;
    }

    public String getCitycode() {
        return citycode;
    }

    public int getCityid() {
        return cityid;
    }

    public String getDaily() {
        return daily;
    }

    public String getDate() {
        return date;
    }

    public String getHourly() {
        return hourly;
    }

    public String getHumidity() {
        return humidity;
    }

    public int getImg() {
        return img;
    }

    public String getIndex() {
        return index;
    }

    public String getPressure() {
        return pressure;
    }

    public String getTemp() {
        return temp;
    }

    public String getTemphigh() {
        return temphigh;
    }

    public String getTemplow() {
        return templow;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public String getWeather() {
        return weather;
    }

    public String getWeek() {
        return week;
    }

    public String getWinddirect() {
        return winddirect;
    }

    public String getWindpower() {
        return windpower;
    }

    public String getWindspeed() {
        return windspeed;
    }

    public void setAqi(String aqi) {
        this.aqi = aqi;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCitycode(String citycode) {
        this.citycode = citycode;
    }

    public void setCityid(int cityid) {
        this.cityid = cityid;
    }

    public void setDaily(String daily) {
        this.daily = daily;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setHourly(String hourly) {
        this.hourly = hourly;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public void setTemphigh(String temphigh) {
        this.temphigh = temphigh;
    }

    public void setTemplow(String templow) {
        this.templow = templow;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public void setWinddirect(String winddirect) {
        this.winddirect = winddirect;
    }

    public void setWindpower(String windpower) {
        this.windpower = windpower;
    }

    public void setWindspeed(String windspeed) {
        this.windspeed = windspeed;
    }

    @Override
    public String toString() {
        // Quotes img like the String fields even though it is an int, so an img of 3 prints as
        // img='3'.
        return "WeatherEntity{" +
                "city='" + city + '\'' +
                ", cityid=" + cityid +
                ", citycode='" + citycode + '\'' +
                ", date='" + date + '\'' +
                ", week='" + week + '\'' +
                ", weather='" + weather + '\'' +
                ", temp='" + temp + '\'' +
                ", temphigh='" + temphigh + '\'' +
                ", templow='" + templow + '\'' +
                ", img='" + img + '\'' +
                ", humidity='" + humidity + '\'' +
                ", pressure='" + pressure + '\'' +
                ", windspeed='" + windspeed + '\'' +
                ", winddirect='" + winddirect + '\'' +
                ", windpower='" + windpower + '\'' +
                ", updatetime='" + updatetime + '\'' +
                ", index='" + index + '\'' +
                ", aqi='" + aqi + '\'' +
                ", daily='" + daily + '\'' +
                ", hourly='" + hourly + '\'' +
                '}';
    }
}
