package com.TalnoVex.SmartCampus.main.efficiency.temperature;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.main.efficiency.TitleActivity;

/**
 * Started by the app; shows only its title.
 */
public class TemperatureActivity extends TitleActivity {
    public TemperatureActivity() {
        super(R.string.efficiency_temperature);
    }
}
