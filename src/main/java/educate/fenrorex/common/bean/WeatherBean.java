/*
 * Holds a parsed weather reply: "body" holds a list, and each entry has temperatures and a code.
 * Every value is a string, so callers parse the numbers themselves. Setters only store values.
 */
package educate.fenrorex.common.bean;

import java.util.List;

/**
 * Weather reply: the first entry of weatherList is today's.
 */
public class WeatherBean {
    /**
     * This is null when the reply has no body.
     */
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public static class BodyBean {
        /**
         * This may be null or empty. Reading the first entry without checking the size would throw
         * on an empty list.
         */
        private List<WeatherListBean> weatherList;

        public List<WeatherListBean> getWeatherList() {
            return weatherList;
        }

        public void setWeatherList(List<WeatherListBean> weatherList) {
            this.weatherList = weatherList;
        }

        public static class WeatherListBean {
            /**
             * The temperatures are text as sent. Turning them into numbers is left to callers.
             */
            private String currentTemp;
            private String lowTemp;
            private String highTemp;
            /**
             * Kept as received. Nothing here maps it to anything else.
             */
            private String wcode1;

            public String getCurrentTemp() {
                return currentTemp;
            }

            public void setCurrentTemp(String currentTemp) {
                this.currentTemp = currentTemp;
            }

            public String getLowTemp() {
                return lowTemp;
            }

            public void setLowTemp(String lowTemp) {
                this.lowTemp = lowTemp;
            }

            public String getHighTemp() {
                return highTemp;
            }

            public void setHighTemp(String highTemp) {
                this.highTemp = highTemp;
            }

            public String getWcode1() {
                return wcode1;
            }

            public void setWcode1(String wcode1) {
                this.wcode1 = wcode1;
            }

        }

    }

}
