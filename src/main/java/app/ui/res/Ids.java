/*
 * Groups named int identifiers in one final class that has only static members. Most fields get a
 * literal value in their declaration, which makes them compile-time constants. Six fields are
 * blank finals that are set in the static initializer instead, so callers read their values from
 * the class at run time. The two kinds behave differently for callers, as noted on the fields
 * below.
 */
package app.ui.res;

/**
 * R.id substitutes.
 *
 */
public final class Ids {
    /**
     * A field initialized with a literal, like this one, is a constant variable: the compiler
     * copies its value into every class that uses it. Changing the number here therefore reaches
     * those classes only after they are recompiled. Such a field can also serve as a switch case
     * label.
     */
    public static final int action_bar = 2131230770;
    public static final int action_bar_activity_content = 2131230771;
    public static final int action_bar_container = 2131230772;
    public static final int action_bar_root = 2131230773;
    public static final int action_bar_spinner = 2131230774;
    public static final int action_bar_subtitle = 2131230775;
    public static final int action_bar_title = 2131230776;
    public static final int action_container = 2131230777;
    public static final int action_context_bar = 2131230778;
    public static final int action_divider = 2131230779;
    public static final int action_image = 2131230780;
    public static final int action_menu_divider = 2131230781;
    public static final int action_menu_presenter = 2131230782;
    public static final int action_mode_bar = 2131230783;
    public static final int action_mode_bar_stub = 2131230784;
    public static final int action_mode_close_button = 2131230785;
    public static final int action_text = 2131230786;
    public static final int actions = 2131230787;
    public static final int activity_chooser_view_content = 2131230788;
    public static final int add = 2131230789;
    public static final int alertTitle = 2131230792;
    public static final int async = 2131230802;
    public static final int blocking = 2131230814;
    public static final int bottom = 2131230815;
    /**
     * This field has no initializer and gets its value only in the static block. It is not a
     * constant expression, so it cannot be used as a switch case label, and reading it forces Ids
     * to be initialized first.
     */
    public static final int btnNegative;
    public static final int btnNone;
    public static final int btnPositive;
    public static final int buttonPanel = 2131230828;
    public static final int checkbox = 2131230837;
    public static final int chronometer = 2131230844;
    public static final int content = 2131230851;
    public static final int contentPanel = 2131230852;
    public static final int custom = 2131230855;
    public static final int customPanel = 2131230856;
    public static final int decor_content_parent = 2131230863;
    public static final int default_activity_button = 2131230864;
    public static final int edit_query = 2131230888;
    public static final int end = 2131230889;
    public static final int expand_activities_button = 2131230893;
    public static final int expanded_menu = 2131230894;
    public static final int forever = 2131230906;
    public static final int group_divider = 2131230912;
    public static final int home = 2131230916;
    public static final int icon = 2131230922;
    public static final int icon_group = 2131230923;
    public static final int image = 2131230928;
    public static final int info = 2131230933;
    public static final int italic = 2131230935;
    /**
     * Another blank final. The compiler requires it to be assigned exactly once in the static
     * block, so removing that assignment or adding a second one fails to compile.
     */
    public static final int lAnimation;
    public static final int left = 2131230955;
    public static final int line1 = 2131230957;
    public static final int line3 = 2131230958;
    public static final int listMode = 2131230960;
    public static final int list_item = 2131230961;
    public static final int lottie_layer_name = 2131230965;
    public static final int message = 2131230968;
    public static final int multiply = 2131230999;
    public static final int none = 2131231004;
    public static final int normal = 2131231005;
    public static final int notification_background = 2131231006;
    public static final int notification_main_column = 2131231007;
    public static final int notification_main_column_container = 2131231008;
    public static final int parentPanel = 2131231020;
    public static final int progress_circular = 2131231031;
    public static final int progress_horizontal = 2131231032;
    public static final int radio = 2131231036;
    public static final int restart = 2131231042;
    public static final int reverse = 2131231043;
    public static final int right = 2131231045;
    public static final int right_icon = 2131231046;
    public static final int right_side = 2131231047;
    public static final int screen = 2131231057;
    public static final int scrollIndicatorDown = 2131231059;
    public static final int scrollIndicatorUp = 2131231060;
    public static final int scrollView = 2131231061;
    public static final int search_badge = 2131231063;
    public static final int search_bar = 2131231064;
    public static final int search_button = 2131231065;
    public static final int search_close_btn = 2131231066;
    public static final int search_edit_frame = 2131231067;
    public static final int search_go_btn = 2131231068;
    public static final int search_mag_icon = 2131231069;
    public static final int search_plate = 2131231070;
    public static final int search_src_text = 2131231071;
    public static final int search_voice_btn = 2131231072;
    public static final int select_dialog_listview = 2131231073;
    public static final int shortcut = 2131231076;
    public static final int spacer = 2131231089;
    public static final int split_action_bar = 2131231091;
    public static final int src_atop = 2131231095;
    public static final int src_in = 2131231096;
    public static final int src_over = 2131231097;
    public static final int start = 2131231099;
    public static final int submenuarrow = 2131231108;
    public static final int submit_area = 2131231109;
    public static final int tabMode = 2131231110;
    public static final int tag_transition_group = 2131231116;
    public static final int tag_unhandled_key_event_manager = 2131231117;
    public static final int tag_unhandled_key_listeners = 2131231118;
    public static final int text = 2131231124;
    public static final int text2 = 2131231125;
    public static final int textSpacerNoButtons = 2131231131;
    public static final int textSpacerNoTitle = 2131231132;
    public static final int time = 2131231143;
    public static final int title = 2131231144;
    public static final int titleDividerNoCustom = 2131231145;
    public static final int title_template = 2131231146;
    public static final int top = 2131231150;
    public static final int topPanel = 2131231151;
    /**
     * tvDescription and tvTitle are the last two blank finals, and both are assigned in the static
     * block below.
     */
    public static final int tvDescription;
    public static final int tvTitle;
    public static final int uniform = 2131231164;
    public static final int up = 2131231166;
    /**
     * The last literal constant. A new field given a literal behaves like the ones above, while a
     * new field without a value must also be assigned in the static block.
     */
    public static final int wrap_content = 2131231179;

    static {
        // Runs once, when Ids is initialized. Each of the six blank finals gets its single
        // assignment here, so a field's value is read from this block rather than from its
        // declaration.
        btnNegative = 2131230823;
        btnNone = 2131230824;
        btnPositive = 2131230825;
        lAnimation = 2131230939;
        tvDescription = 2131231161;
        tvTitle = 2131231162;
    }
}
