// Stand-in for com.digidemic.unitof.UnitOf (the library is not available here): the temperature,
// speed and length conversions the app calls, as "new UnitOf.X().fromA(value).toB()".
package com.digidemic.unitof;

/**
 * Each class keeps one base value that its to-methods scale; this stub takes input only in
 * Celsius, m/s, km/h or kilometres, unlike UnitOf, which accepts many more units.
 */
public class UnitOf {

    private static final double METERS_PER_MILE = 1609.344;
    private static final double METERS_PER_FOOT = 0.3048;

    public static class Temperature {

        private double celsius;

        public Temperature fromCelsius(double value) {
            celsius = value;
            return this;
        }

        public double toFahrenheit() {
            return celsius * 9 / 5 + 32;
        }

        public double toKelvin() {
            return celsius + 273.15;
        }
    }

    public static class Speed {

        private double metersPerSecond;

        public Speed fromMetersPerSecond(double value) {
            metersPerSecond = value;
            return this;
        }

        public Speed fromKilometersPerHour(double value) {
            metersPerSecond = value / 3.6;
            return this;
        }

        public double toMetersPerSecond() {
            return metersPerSecond;
        }

        public double toKilometersPerHour() {
            return metersPerSecond * 3.6;
        }

        public double toMilesPerHour() {
            return metersPerSecond * 3600 / METERS_PER_MILE;
        }

        public double toFeetPerSecond() {
            return metersPerSecond / METERS_PER_FOOT;
        }
    }

    public static class Length {

        private double meters;

        public Length fromKilometers(double value) {
            meters = value * 1000;
            return this;
        }

        public double toMeters() {
            return meters;
        }

        public double toMiles() {
            return meters / METERS_PER_MILE;
        }

        public double toFeet() {
            return meters / METERS_PER_FOOT;
        }
    }
}
