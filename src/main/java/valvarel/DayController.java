/*
 * Tracks weather and the day/night cycle across turns. Each change() call counts one request, may
 * roll a new random weather, flips night when the request count reaches a scheduled mark, and
 * turns wind with rain into a storm at night. Weather kinds are enum values whose optional wind,
 * lightning and rain properties are null when absent. Setters and getters expose the state for
 * reading or overwriting from outside.
 */
package valvarel;

import com.badlogic.gdx.math.MathUtils;

public final class DayController
{
    /**
     * Declared before currentWeather because field initializers run in textual order, and
     * currentWeather's initializer reads this array.
     */
    private final DayController.WeatherInfo[] allWeather = DayController.WeatherInfo.values();
    
    private int nextNightChange;
    
    private boolean night = false;
    
    /**
     * changeRequests counts change() calls; lastWeatherChange holds that count as it was at the
     * last actual weather switch.
     */
    private int changeRequests;
    
    private int lastWeatherChange;
    
    private DayController.WeatherInfo currentWeather = allWeather[MathUtils.random(0, allWeather.length - 1)];
    
    public static enum WeatherInfo
    {
        SIMPLE(null, null, null),
        WINDY_MAX_RAIN_MAX(new WindProp(1f), null, new RainProp(1f)),
        STORM_MAX(new WindProp(1f), new LightningProp(10f), new RainProp(1f));
        
        private final WindProp wind;
        
        private final LightningProp lightning;
        
        private final RainProp rain;
        
        WeatherInfo(WindProp wind, LightningProp lightning, RainProp rain)
        {
            this.wind = wind;
            this.lightning = lightning;
            this.rain = rain;
        }
        
        public boolean isWind()
        {
            return this.wind != null;
        }
        
        public WindProp getWindProp()
        {
            return this.wind;
        }
        
        public boolean isLightning()
        {
            return this.lightning != null;
        }
        
        public LightningProp getLightningProp()
        {
            return this.lightning;
        }

        public boolean isRain()
        {
            return this.rain != null;
        }

        public RainProp getRainProp()
        {
            return this.rain;
        }
    }
    
    public static final class WindProp
    {
        private final float intensity;
        
        public WindProp(float intensity)
        {
            this.intensity = intensity;
        }
        
        public float getIntensity()
        {
            return this.intensity;
        }
    }

    public static final class LightningProp
    {
        private final float interval;

        public LightningProp(float interval)
        {
            this.interval = interval;
        }

        public float getInterval()
        {
            return this.interval;
        }
    }
    
    public static final class RainProp
    {
        private final float intensity;

        public RainProp(float intensity)
        {
            this.intensity = intensity;
        }

        public float getIntensity()
        {
            return this.intensity;
        }
    }
    
    public DayController()
    {
        // random(2, 4) includes both ends, so the first flip to night comes on the second, third
        // or fourth change() call.
        this.nextNightChange = MathUtils.random(2, 4);
    }
    
    public void setNextNightChange(int nextNightChange)
    {
        this.nextNightChange = nextNightChange;
    }

    public int getNextNightChange()
    {
        return this.nextNightChange;
    }
    
    public void setNight(boolean night)
    {
        this.night = night;
    }
    
    public boolean isNight()
    {
        return this.night;
    }

    public void setCurrentWeather(DayController.WeatherInfo currentWeather)
    {
        // Null is rejected so currentWeather stays non-null for change() and for callers of its is
        // and get methods.
        if (currentWeather == null)
            throw new IllegalArgumentException("currentWeather cannot be null.");
        this.currentWeather = currentWeather;
    }

    public DayController.WeatherInfo getCurrentWeather()
    {
        return this.currentWeather;
    }
    
    public void change()
    {
        ++this.changeRequests;
        // With changeRequests 5 and lastWeatherChange 1 the gap is 4, so a pick is forced; a gap
        // of 3 or less gives only a 50% chance of a pick.
        if (this.changeRequests - this.lastWeatherChange > 3)
        {
            // When the last weather change was more than 3 turns ago, always try a change.
            DayController.WeatherInfo newWeather = allWeather[MathUtils.random(0, allWeather.length - 1)];
            // The pick can equal the current weather, one chance in three. In that case nothing
            // changes and lastWeatherChange stays put, so the forced pick comes again on later
            // calls.
            if (newWeather != currentWeather)
            {
                this.currentWeather = newWeather;
                this.lastWeatherChange = changeRequests;
            }
        }
        else if (MathUtils.randomBoolean(0.5f))
        {
            // Otherwise there is a 50% chance to try a change.
            DayController.WeatherInfo newWeather = allWeather[MathUtils.random(0, allWeather.length - 1)];
            if (newWeather != currentWeather)
            {
                this.currentWeather = newWeather;
                this.lastWeatherChange = changeRequests;
            }
        }
        
        // Night lasts 2 requests and day lasts 3 to 5. Starting from nextNightChange 3, night
        // begins on call 3 with the next mark at 5, and day returns on call 5 with the next mark
        // at 8 to 10.
        if (this.changeRequests >= this.nextNightChange)
        {
            // The storm check after this block sees the flipped value, so wind with rain on the
            // call that starts night turns to storm at once. That switch leaves lastWeatherChange
            // unchanged, and nothing turns the storm back when day returns.
            this.night = !this.night;
            if (this.night)
                this.nextNightChange = this.changeRequests + 2;
            else
                this.nextNightChange = this.changeRequests + MathUtils.random(3, 5);
        }
        
        // At night, wind with rain turns into a storm.
        if (this.night && this.currentWeather == WeatherInfo.WINDY_MAX_RAIN_MAX)
            this.currentWeather = WeatherInfo.STORM_MAX;
    }
}
