package com.business;

public final class R {

    public static final class anim {
        public static final int animation = 2130968576;
        public static final int animation_enter = 2130968577;
        public static final int animation_leave = 2130968578;
        public static final int fade_in = 2130968579;
    }

    public static final class attr {
        public static final int buttonBarButtonStyle = 2130771969;
        public static final int buttonBarStyle = 2130771968;
    }

    public static final class bool {
        public static final int ga_autoActivityTracking = 2131099648;
        public static final int ga_reportUncaughtExceptions = 2131099649;
    }

    public static final class color {
        public static final int black_overlay = 2131165184;
    }

    public static final class drawable {
        public static final int alpha = 2130837504;
        public static final int bliss = 2130837505;
        public static final int event = 2130837506;
        public static final int forward = 2130837507;
        public static final int gradient_bg = 2130837508;
        public static final int gradient_bg_alt = 2130837509;
        public static final int gradient_bg_hover = 2130837510;
        public static final int ic_action_search = 2130837511;
        public static final int ic_empty = 2130837512;
        public static final int ic_error = 2130837513;
        public static final int ic_launcher = 2130837514;
        public static final int ic_stub = 2130837515;
        public static final int list_selector = 2130837516;
        public static final int notfound = 2130837517;
        public static final int pit_design = 2130837518;
        public static final int pr_moters = 2130837519;
        public static final int rectangle = 2130837520;
        public static final int share = 2130837521;
        public static final int whiterectangle = 2130837522;
    }

    public static final class id {
        public static final int btnIAmFeelingLucky = 2131361799;
        public static final int btnShowAll = 2131361800;
        public static final int etSearch = 2131361821;
        public static final int glItemList = 2131361798;
        public static final int imageView1 = 2131361792;
        public static final int imageView2 = 2131361793;
        public static final int imgBusinessCover = 2131361805;
        public static final int imgBusinessLogo = 2131361807;
        public static final int imgCategoryImage = 2131361818;
        public static final int imgEventLogo = 2131361825;
        public static final int imgJobLogo = 2131361835;
        public static final int imgShare = 2131361809;
        public static final int linearLayout1 = 2131361820;
        public static final int llCover = 2131361802;
        public static final int llInfo = 2131361796;
        public static final int llInfo2 = 2131361794;
        public static final int llRight = 2131361806;
        public static final int llyoutubeVideo = 2131361803;
        public static final int lvItemList = 2131361795;
        public static final int mapView = 2131361816;
        public static final int mnuAbout = 2131361840;
        public static final int mnuArabic = 2131361839;
        public static final int mnuBack = 2131361837;
        public static final int mnuEnglish = 2131361838;
        public static final int mnuSearch = 2131361841;
        public static final int ratingBar = 2131361808;
        public static final int splashscreen = 2131361836;
        public static final int svDetails = 2131361801;
        public static final int tvAddress = 2131361829;
        public static final int tvAddressTitle = 2131361828;
        public static final int tvBusinessAddress = 2131361811;
        public static final int tvBusinessContactNo = 2131361812;
        public static final int tvBusinessDescription = 2131361815;
        public static final int tvBusinessEmail = 2131361813;
        public static final int tvBusinessName = 2131361810;
        public static final int tvBusinessTitle = 2131361817;
        public static final int tvBusinessWebsite = 2131361814;
        public static final int tvCategoryName = 2131361819;
        public static final int tvContactNo = 2131361833;
        public static final int tvContactNoTitle = 2131361832;
        public static final int tvEmail = 2131361831;
        public static final int tvEmailTitle = 2131361830;
        public static final int tvEventDateTime = 2131361823;
        public static final int tvEventDescription = 2131361824;
        public static final int tvEventName = 2131361822;
        public static final int tvJobDescription = 2131361834;
        public static final int tvJobTitle = 2131361827;
        public static final int tvMessage = 2131361797;
        public static final int wvNotifications = 2131361826;
        public static final int youtubeplayerfragment = 2131361804;
    }

    public static final class layout {
        public static final int about = 2130903040;
        public static final int activity_job_listing = 2130903041;
        public static final int activity_listing = 2130903042;
        public static final int activity_single_listing = 2130903043;
        public static final int business_details = 2130903044;
        public static final int business_item = 2130903045;
        public static final int category_item = 2130903046;
        public static final int dialog_message = 2130903047;
        public static final int dialog_search = 2130903048;
        public static final int event_details = 2130903049;
        public static final int event_item = 2130903050;
        public static final int footer = 2130903051;
        public static final int job_details = 2130903052;
        public static final int job_item = 2130903053;
        public static final int splash = 2130903054;
    }

    public static final class menu {
        public static final int main = 2131296256;
    }

    public static final class string {
        public static final int about = 2131034135;
        public static final int about_ar = 2131034136;
        public static final int address = 2131034129;
        public static final int address_ar = 2131034130;
        public static final int app_name = 2131034114;
        public static final int arabic = 2131034116;
        public static final int back = 2131034117;
        public static final int back_ar = 2131034118;
        public static final int cancel = 2131034121;
        public static final int cancel_ar = 2131034122;
        public static final int contact = 2131034133;
        public static final int contact_ar = 2131034134;
        public static final int email = 2131034131;
        public static final int email_ar = 2131034132;
        public static final int english = 2131034115;
        public static final int ga_trackingId = 2131034112;
        public static final int iamfeelinglucky = 2131034125;
        public static final int iamfeelinglucky_ar = 2131034126;
        public static final int search = 2131034119;
        public static final int search_ar = 2131034120;
        public static final int share = 2131034123;
        public static final int share_ar = 2131034124;
        public static final int showall = 2131034127;
        public static final int showall_ar = 2131034128;
        public static final int ua = 2131034113;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
        public static final int ButtonBar = 2131230723;
        public static final int ButtonBarButton = 2131230724;
        public static final int FullscreenActionBarStyle = 2131230735;
        public static final int FullscreenTheme = 2131230722;
        public static final int action_bar_theme = 2131230725;
        public static final int styleLvDescription = 2131230732;
        public static final int styleLvEventText = 2131230731;
        public static final int styleLvImage = 2131230727;
        public static final int styleLvProductTitle = 2131230726;
        public static final int styleLvSubText = 2131230729;
        public static final int styleLvTitle = 2131230728;
        public static final int styleShareButton = 2131230730;
        public static final int styleSize = 2131230734;
        public static final int textViewStyle = 2131230733;
    }

    public static final class styleable {
        public static final int[] ButtonBarContainerTheme = {R.attr.buttonBarStyle, R.attr.buttonBarButtonStyle};
        public static final int ButtonBarContainerTheme_buttonBarButtonStyle = 1;
        public static final int ButtonBarContainerTheme_buttonBarStyle = 0;
    }
}
