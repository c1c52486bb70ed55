package com.sq.diagnostic.assistant;

/**
 *  资源自动生成类，请勿手动编辑，如有更改请在对应的res目录下的文件更改，编译后会自动生成
 */
public final class R {
  private R() {
  }

  public static final class drawable {
    private drawable() {
    }

    public static int sdk_assistant_arrows_right_ic = 2131230914;

    public static int sdk_assistant_bar_arrows_left_black = 2131230915;

    public static int sdk_assistant_button_circle_selector = 2131230916;

    public static int sdk_assistant_edit_text_bg = 2131230917;

    public static int sdk_assistant_home_logo = 2131230918;

    public static int sdk_assistant_network_test_logo = 2131230919;

    public static int sdk_assistant_update_log_logo = 2131230920;
  }

  public static final class id {
    private id() {
    }

    public static int btn_assistant_network_test_copy = 2131296377;

    public static int btn_assistant_network_test_result = 2131296378;

    public static int btn_assistant_network_test_start = 2131296379;

    public static int btn_assistant_network_test_tips = 2131296380;

    public static int btn_assistant_update_log_button = 2131296381;

    public static int et_assistant_update_log_reason_text = 2131296487;

    public static int fl_assistant_entrance_network_test = 2131296501;

    public static int fl_assistant_entrance_update_log = 2131296502;

    public static int fl_assistant_update_log_select_date = 2131296503;

    public static int iv_assistant_entrance_go_back = 2131296557;

    public static int iv_assistant_network_test_go_back = 2131296558;

    public static int iv_assistant_update_log_go_back = 2131296559;

    public static int ll_assistant_update_log_copy = 2131296581;

    public static int tv_assistant_network_test_flow_content = 2131296932;

    public static int tv_assistant_update_fail_hint = 2131296933;

    public static int tv_assistant_update_log_date_text = 2131296934;

    public static int tv_assistant_update_log_device_id = 2131296935;
  }

  public static final class layout {
    private layout() {
    }

    public static int sdk_assistant_entrance_dialog = 2131492941;

    public static int sdk_assistant_network_test_dialog = 2131492942;

    public static int sdk_assistant_update_log_dialog = 2131492943;
  }

  public static final class string {
    private string() {
    }

    public static int sdk_assistant_entrance_dialog_hint = 2131689637;

    public static int sdk_assistant_entrance_dialog_network_test = 2131689638;

    public static int sdk_assistant_entrance_dialog_title = 2131689639;

    public static int sdk_assistant_entrance_dialog_update_log = 2131689640;

    public static int sdk_assistant_network_test_dialog_copy_result = 2131689641;

    public static int sdk_assistant_network_test_dialog_copy_tips = 2131689642;

    public static int sdk_assistant_network_test_dialog_not_domain_tips = 2131689643;

    public static int sdk_assistant_network_test_dialog_not_network_tips = 2131689644;

    public static int sdk_assistant_network_test_dialog_restart_test = 2131689645;

    public static int sdk_assistant_network_test_dialog_start_test = 2131689646;

    public static int sdk_assistant_network_test_dialog_test_result = 2131689647;

    public static int sdk_assistant_network_test_dialog_test_tips = 2131689648;

    public static int sdk_assistant_network_test_dialog_title = 2131689649;

    public static int sdk_assistant_update_log_dialog_copy_tips = 2131689650;

    public static int sdk_assistant_update_log_dialog_current_devices_id = 2131689651;

    public static int sdk_assistant_update_log_dialog_hint = 2131689652;

    public static int sdk_assistant_update_log_dialog_log_date = 2131689653;

    public static int sdk_assistant_update_log_dialog_log_date_hint = 2131689654;

    public static int sdk_assistant_update_log_dialog_not_network_tips = 2131689655;

    public static int sdk_assistant_update_log_dialog_problem_description = 2131689656;

    public static int sdk_assistant_update_log_dialog_problem_description_hint = 2131689657;

    public static int sdk_assistant_update_log_dialog_problem_description_tips = 2131689658;

    public static int sdk_assistant_update_log_dialog_progress_message = 2131689659;

    public static int sdk_assistant_update_log_dialog_progress_title = 2131689660;

    public static int sdk_assistant_update_log_dialog_select_date_tips = 2131689661;

    public static int sdk_assistant_update_log_dialog_title = 2131689662;

    public static int sdk_assistant_update_log_dialog_update_fail = 2131689663;

    public static int sdk_assistant_update_log_dialog_update_fail_no_support = 2131689664;

    public static int sdk_assistant_update_log_dialog_update_log = 2131689665;

    public static int sdk_assistant_update_log_dialog_update_log_fail_hint_1 = 2131689666;

    public static int sdk_assistant_update_log_dialog_update_log_fail_hint_2 = 2131689667;

    public static int sdk_assistant_update_log_dialog_update_success = 2131689668;
  }

  public static final class style {
    private style() {
    }

    public static int AssistantBaseDialogTheme = 2131755015;
  }
}
