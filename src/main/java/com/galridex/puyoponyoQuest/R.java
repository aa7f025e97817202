package com.galridex.puyoponyoQuest;

public final class R {
	public static final class anim {
		public static final int animfadein = 0x7f040000;
	}
	
	public static final class attr {
	}
	
	public static final class drawable {
		public static final int btn_close_off = 0x7f020000;
		public static final int btn_close_on = 0x7f020001;
		public static final int closebutton = 0x7f020002;
		public static final int home_icon = 0x7f020003;
		public static final int layout_bg = 0x7f020004;
	}
	
	public static final class id {
		public static final int dialog_btn_back = 0x7f080006;
		public static final int dialog_btn_later = 0x7f080005;
		public static final int dialog_btn_ok = 0x7f080004;
		public static final int input_name_field = 0x7f080003;
		public static final int input_name_text = 0x7f080002;
		public static final int layout_root = 0x7f080001;
		public static final int mainLayout = 0x7f080000;
		public static final int menu_settings = 0x7f080007;
	}
	
	public static final class layout {
		public static final int activity_100_fusumas = 0x7f030000;
		public static final int edit_name_dialog_rankplat = 0x7f030001;
	}
	
	public static final class menu {
		public static final int activity_100_fusumas = 0x7f070000;
	}
	
	public static final class raw {
		public static final int ppq_apple = 0x7f050000;
		public static final int ppq_bgm1 = 0x7f050001;
		public static final int ppq_bgm2 = 0x7f050002;
		public static final int ppq_bgm3 = 0x7f050003;
		public static final int ppq_bgm4 = 0x7f050004;
		public static final int ppq_bgm5 = 0x7f050005;
		public static final int ppq_button = 0x7f050006;
		public static final int ppq_combine = 0x7f050007;
		public static final int ppq_exchange = 0x7f050008;
		public static final int ppq_heart = 0x7f050009;
	}
	
	public static final class string {
		public static final int ButtonKnockOff = 0x7f060004;
		public static final int ButtonKnockOn = 0x7f060005;
		public static final int ButtonRunOff = 0x7f060006;
		public static final int ButtonRunOn = 0x7f060007;
		public static final int HELP_101_TEXT_1 = 0x7f060026;
		public static final int HELP_101_TEXT_2 = 0x7f060027;
		public static final int HELP_121_TEXT_1 = 0x7f060028;
		public static final int HELP_121_TEXT_2 = 0x7f060029;
		public static final int HELP_141_TEXT_1 = 0x7f06002a;
		public static final int HELP_141_TEXT_2 = 0x7f06002b;
		public static final int HELP_161_TEXT_1 = 0x7f06002c;
		public static final int HELP_161_TEXT_2 = 0x7f06002d;
		public static final int HELP_181_TEXT_1 = 0x7f06002e;
		public static final int HELP_181_TEXT_2 = 0x7f06002f;
		public static final int HELP_61_TEXT_1 = 0x7f060022;
		public static final int HELP_61_TEXT_2 = 0x7f060023;
		public static final int HELP_81_TEXT_1 = 0x7f060024;
		public static final int HELP_81_TEXT_2 = 0x7f060025;
		public static final int KING_GEM_1_TEXT = 0x7f060030;
		public static final int KING_GEM_2_TEXT = 0x7f060031;
		public static final int KING_GEM_3_TEXT = 0x7f060032;
		public static final int KING_GEM_4_TEXT = 0x7f060033;
		public static final int KING_GEM_5_TEXT = 0x7f060034;
		public static final int KING_GEM_6_TEXT = 0x7f060035;
		public static final int KING_GEM_7_TEXT = 0x7f060036;
		public static final int app_name = 0x7f060000;
		public static final int appirater_later = 0x7f060010;
		public static final int appirater_message = 0x7f06000d;
		public static final int appirater_no = 0x7f06000f;
		public static final int appirater_yes = 0x7f06000e;
		public static final int button_dialog_back = 0x7f060013;
		public static final int button_dialog_later = 0x7f060012;
		public static final int button_dialog_ok = 0x7f060011;
		public static final int cancelButton = 0x7f06000b;
		public static final int code_desc = 0x7f06000c;
		public static final int hello_world = 0x7f060002;
		public static final int helptext1 = 0x7f060015;
		public static final int helptext2 = 0x7f060016;
		public static final int helptext3 = 0x7f060017;
		public static final int helptext3a = 0x7f060018;
		public static final int helptext4 = 0x7f060019;
		public static final int helptext5 = 0x7f06001a;
		public static final int helptext5a = 0x7f06001b;
		public static final int helptext6 = 0x7f06001c;
		public static final int helptext6a = 0x7f06001d;
		public static final int helptext7 = 0x7f06001e;
		public static final int helptext8 = 0x7f06001f;
		public static final int helptext9 = 0x7f060020;
		public static final int helptext9a = 0x7f060021;
		public static final int input_name_text = 0x7f060014;
		public static final int menu_settings = 0x7f060003;
		public static final int no = 0x7f060009;
		public static final int notice = 0x7f060001;
		public static final int setButton = 0x7f06000a;
		public static final int yes = 0x7f060008;
	}
	
	public static final class style {
		public static final int AppBaseTheme = 0x7f090000;
		public static final int AppTheme = 0x7f090001;
	}
}
