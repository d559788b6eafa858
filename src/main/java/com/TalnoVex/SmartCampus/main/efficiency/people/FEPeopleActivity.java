package com.TalnoVex.SmartCampus.main.efficiency.people;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.main.efficiency.TitleActivity;

/**
 * Started by the app; shows only its title.
 */
public class FEPeopleActivity extends TitleActivity {
    public FEPeopleActivity() {
        super(R.string.efficiency_people);
    }
}
