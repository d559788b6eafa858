package com.TalnoVex.SmartCampus.login.forgetpassword;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.main.efficiency.TitleActivity;

/**
 * Started by the login screen; shows only its title.
 */
public class ForgetPasswordActivity extends TitleActivity {
    public ForgetPasswordActivity() {
        super(R.string.login_forget_title);
    }
}
