package com.cyrelia.common.ui.sqmobile;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int sy37_skin_main_color = 0x7f0600a9;
  }

  public static final class dimen {
    private dimen() {}

    public static int sy37_radius_btn = 0x7f0700d1;
    public static int sy37_radius_input = 0x7f0700d2;
  }

  public static final class drawable {
    private drawable() {}

    public static int style_btn_bg_positive = 0x7f0800cf;
    public static int style_btn_bg_positive_pressed = 0x7f0800d0;
    public static int sy37_banner_logo = 0x7f08013c;
    public static int sy37_bg_login_common_btn = 0x7f08014a;
    public static int sy37_bg_login_common_btn_disable = 0x7f08014b;
    public static int sy37_common_logo = 0x7f0800f0;
    public static int sy37_float_view = 0x7f080100;
    public static int sy37_icon_agree_selected = 0x7f080158;
    public static int sy37_icon_selected = 0x7f08010d;
    public static int sy37_logo_white = 0x7f08010f;
    public static int sy37_mobilegames = 0x7f080111;
    public static int sy37_mobilegames_circle = 0x7f080166;
  }

  public static final class string {
    private string() {}

    public static int str_sy37_bind_email_confirm_tip = 0x7f0f00d1;
    public static int str_sy37_bind_phone_confirm_tip = 0x7f0f00d9;
    public static int str_sy37_official_bind_name = 0x7f0f017b;
    public static int str_sy37_official_login_name = 0x7f0f017c;
    public static int str_sy37_official_pay_name = 0x7f0f017d;
  }
}
