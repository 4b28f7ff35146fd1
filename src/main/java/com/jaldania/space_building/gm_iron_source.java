/*
 * Bridges a game runner to the IronSource ad SDK, adding banner, interstitial and rewarded ads, a
 * consent check, and ad-revenue reporting to Firebase Analytics and AppMetrica. The runner calls
 * ironsource_init first. It skips every device listed in bad_boards, and in adult mode it runs the
 * consent flow (check_GDPR, then showForm) before iron_init. In child mode it calls iron_init
 * directly. iron_init builds the banner container, sets SDK metadata and listeners, and then sets
 * the shared initialized flag, which the banner and interstitial methods check on the UI thread
 * before doing anything. SDK callbacks turn into runner async events through send_event, and each
 * paid impression is forwarded by onImpressionSuccess.
 */
package com.jaldania.space_building;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.yoyogames.runner.RunnerJNILib;

import io.appmetrica.analytics.AdRevenue;
import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends RunnerSocial so the runner can call these public methods, and implements
 * ImpressionDataListener so IronSource can deliver per-impression revenue to onImpressionSuccess
 * once iron_init registers this instance.
 */
public class gm_iron_source extends RunnerSocial implements ImpressionDataListener
{
    /**
     * Async event type passed to CreateAsynEventWithDSMapTs for every map that send_event builds,
     * so runner-side handlers receive all ad events under this one type.
     */
    private static final int EVENT_OTHER_SOCIAL = 70;

    /**
     * The single live banner view. add_banner replaces it, delete_banner clears it to null, and a
     * null value is what makes the getters report 0.
     */
    private IronSourceBannerLayout mIronSourceBannerLayout;
    private FirebaseAnalytics mFirebaseAnalytics;
    private AbsoluteLayout mBannerParentLayout;
    /**
     * Set by check_GDPR and later used by reset_consent. reset_consent can only reach it after a
     * consent check has run, because it requires is_es_user, which only the consent callback sets
     * to true.
     */
    public ConsentInformation consentInformation;
    public SharedPreferences pref;
    /**
     * Full-screen container added over the activity content in iron_init. The banner is positioned
     * inside it, so set_banner_pos rules are relative to the whole screen.
     */
    public RelativeLayout relativeBanner;

    public SharedPreferences.Editor edit;

    /**
     * Banner visibility as 1 or 0, kept as a double because the runner reads it directly through
     * get_banner_vis and banner_onDisplay.
     */
    public double visible = 0;
    /**
     * One shared Timer whose background thread runs the delayed consent retries (30000 ms) and the
     * post-reset re-check (3000 ms).
     */
    public Timer time = new Timer();
    /**
     * Tracks rewarded availability from the listener callbacks; reward_check asks the SDK directly
     * instead of reading this flag.
     */
    public boolean rewardLoad = false;


    public int int_counter = 0;
    public String str_counter = "0";
    /**
     * Set to true when an interstitial is clicked; nothing in the shown code clears it.
     */
    public boolean click = false;
    /**
     * True only after a banner load succeeds. delete_banner sets it back to false, and
     * banner_onDisplay needs it together with visible == 1.
     */
    public boolean banner_load = false;
    /**
     * 1.0 selects the consent flow and the adult metadata; any other value, including 0, takes the
     * child path.
     */
    public double adult = 0;
    /**
     * App key handed to IronSource.init. Its last four characters are logged, so it must be at
     * least four characters long, or substring throws StringIndexOutOfBoundsException on the UI
     * thread.
     */
    public String key = "";
    /**
     * True when the consent platform reports REQUIRED, UNKNOWN or OBTAINED. It decides whether
     * iron_init passes a consent value to the SDK and whether reset_consent is allowed.
     */
    public boolean is_es_user = false;

    final String TAG = "yoyo";

    /**
     * Marks a consent check started by reset_consent. The OBTAINED and NOT_REQUIRED branches then
     * skip iron_init, so the SDK and banner container are not built a second time.
     */
    public boolean resetConsent = false;
    /**
     * Set as the last step of iron_init's UI runnable. Methods that touch the banner or
     * interstitials return early until then, so calls made before initialization are dropped, not
     * queued.
     */
    public boolean initialized = false;

    /**
     * Forwards the activity lifecycle to the SDK. super runs first so the base class resumes
     * before ads resume.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        IronSource.onResume(RunnerActivity.CurrentActivity);
    }

    /**
     * Pauses the SDK along with the activity so ads stop while the game is in the background.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        IronSource.onPause(RunnerActivity.CurrentActivity);
    }

    /**
     * Exact Build.DEVICE values on which ads are turned off. Matching is case-sensitive, so
     * "hwbg2" and "HWBG2" both appear, and an entry that repeats changes nothing because the first
     * match returns.
     */
    public static String[] bad_boards = {
            "GT10K3IPS",
            "GT7007EQC",
            "DM_T901",
            "TG1016",
            "TG797",
            "TG996",
            "A731",
            "A731-H1",
            "A731-N1",
            "A731-N2",
            "A741",
            "A941",
            "ActionKids3_0",
            "ExcerG5_6",
            "Excer_P1",
            "Excer_T8",
            "Vortech3_0",
            "K749B",
            "A10",
            "A50",
            "C5",
            "CAMELEON_C5",
            "FAST7",
            "FAST73G",
            "PEARL_A4_Lite",
            "NEON",
            "One_Mundial",
            "PROTON_JADE_2_PRO",
            "SAPPHIRE_HDLT",
            "TitaniumColors",
            "TitaniumHD",
            "Fire",
            "ADVAN_X7_Pro",
            "Pr5747",
            "Sp5730",
            "TR3947",
            "TR7988",
            "Tr3946",
            "Tr4995",
            "7C08S",
            "AINOL_Q88X",
            "Q88",
            "7C08X",
            "Q88A_EEA",
            "FZ101",
            "FZ702",
            "FZ703",
            "MD1063",
            "Viva_C703",
            "GI-420",
            "OB-1021",
            "OB-728",
            "OB_627",
            "AM412",
            "TBQ-7321",
            "TBQ_10321",
            "ac101aswf",
            "ac101aswfv2",
            "ac57as3g",
            "ac70aswf",
            "ac80crwf",
            "act80w",
            "SophPad_X11",
            "GAPYOQ",
            "U1",
            "U1_MINI",
            "A750",
            "G10",
            "AST707G",
            "ASUS_T00J",
            "ASUS_X00ID",
            "ASUS_Z00RD_7",
            "P021",
            "S5T10IN",
            "S5T10INBT",
            "ST19071_EEA",
            "ST19101",
            "TB-701",
            "A5_AC11",
            "AZUMI_A5C",
            "Azumi_A45",
            "Azumi_A4PLUS_AC11",
            "Azumi_A4_AC12OM",
            "Azumi_A4_AC19",
            "Azumi_A4_AC25B",
            "Azumi_A4_AC27",
            "Azumi_A4_AC27B",
            "Azumi_A4_B",
            "Azumi_A4v",
            "Azumi_A57B",
            "Azumi_A5B_BD",
            "Azumi_A5_AC15",
            "Azumi_AKANE",
            "Azumi_IKU_A55",
            "Azumi_M5",
            "Destiny",
            "X80-EEA",
            "BE_fr",
            "BlackTab7_3G_V2",
            "KidsTAB7",
            "LaserTAB10",
            "Bmobile_AX684A",
            "Bmobile_AX687",
            "Bmobile_AX687_MV03",
            "Bmobile_AX688",
            "Bmobile_AX715",
            "Bmobile_AX824A",
            "Bmobile_AX824PLUS_MV03",
            "Bmobile_AX824Plus_MV15",
            "Bmobile_AX824_MV03",
            "Bmobile_AX960_MV03",
            "Bmobile_AX960_MV15",
            "Bmobile_B50_1",
            "BQru-1020L",
            "BQru-1045G_2019",
            "BQru-1081G_2019",
            "BQru-1082G_2019",
            "BQru-1083G_2019",
            "BQru-4001G",
            "BQru-4030G",
            "BQru-5002G",
            "BQru-5011G",
            "BQru-5016G",
            "BQru-5518G",
            "BQru-5740G_7731",
            "BQru-6030G_7731",
            "BQru-6631G",
            "BQru-7000G_2020",
            "BQru-7038G",
            "BQru-7040G",
            "BQru-7040G_2020",
            "BQru-7082G_2019",
            "BQru-7082G_2020",
            "BQru-7083G_Plus",
            "BQru-7098G",
            "BQru-7098G_2020",
            "BTPC-1027QC3G",
            "BTPC-801QC",
            "Bangho_AERO7",
            "Base_7_2_Quad",
            "M7042F",
            "M7133",
            "M7133E3",
            "M755",
            "BTAB-7Q2",
            "Bird_F07",
            "Bird_F15",
            "Bird_S1",
            "Bird_X6",
            "B8506",
            "BS7",
            "BS7-3G",
            "BS7-BUTTERFLY",
            "BS7-KIDS",
            "BS9",
            "Blaupunkt_SF02",
            "Discovery_A10_302",
            "A30",
            "A350",
            "A350A",
            "A380",
            "A390",
            "C004",
            "C014",
            "C050",
            "C070",
            "C090EQ",
            "C110",
            "C111",
            "C130EQ",
            "C210",
            "C230EQ",
            "D10",
            "E20",
            "E_100",
            "S850U",
            "S970EQ",
            "MID1016BT001",
            "Bluslate8",
            "N1_552_Skyline",
            "BUB6R-3T",
            "Bubblegum",
            "BTOUCH7_PLUS",
            "NOATAB",
            "g-mee1",
            "CE10402-16",
            "CE10412-26",
            "HS29779-18",
            "SL-TAB07116",
            "SL-TAB10232",
            "Neo_4",
            "Neo_4_Plus",
            "C55_Pro",
            "CORN_R10",
            "Corn_Star8",
            "Star7_3G",
            "Star8_3G",
            "C10G",
            "A7008",
            "Hero_SE3",
            "M75TG",
            "M77XG",
            "CT1085_32GB",
            "Base_72_GO",
            "q7",
            "M40",
            "Flare_J2_Max",
            "Flare_J3_Max",
            "Flare_J3_mini",
            "Flare_J3s",
            "Flare_S7_Mini",
            "Flare_Y3_Pro",
            "Flare_Y3_mini",
            "Fusion_Aura_3s",
            "Superion_S2",
            "Superion_S2_Plus",
            "DVI37BT",
            "Go_Connect_Lite_2",
            "Go_SP_2",
            "POS",
            "CTB761",
            "P40_Pride_1",
            "P52_Pride5C",
            "Pride_1A",
            "C-708",
            "Concord_RANGE_HS",
            "Concord_Range_S9",
            "Plus-7_C777",
            "Plus-9_C778",
            "Plus_M19_C779",
            "Griffe_T8",
            "TB718",
            "CONTIXO-V8",
            "CONTIXO-V9",
            "K101",
            "K4",
            "V80",
            "V90",
            "1901",
            "1904",
            "CRTB7001",
            "CTB1016G",
            "Ctroniq_Snook_W10",
            "Ctroniq_Snook_W70",
            "K9",
            "SNOOK-X75",
            "A240",
            "B31",
            "B38",
            "BS160",
            "H270",
            "H370",
            "L210",
            "L270",
            "L370i",
            "M170",
            "N370",
            "N470",
            "P410",
            "S170i",
            "S180",
            "S180i",
            "S270i",
            "S370",
            "S470",
            "S570",
            "S670",
            "S770",
            "VA110",
            "VA170",
            "VA210",
            "DG101TBIPS",
            "DG7TBIPSBT",
            "DG7TBIPSG",
            "DG7TBIPSPA",
            "Tablet_DL_3721",
            "Tablet_DL_3722",
            "Tablet_DL_3723",
            "Tablet_DL_3724",
            "Tablet_DL_3725",
            "Dbook_110",
            "Dslide1013QC_v2",
            "Dslide113_V2",
            "Dslide714_v2",
            "Dslide716",
            "Dslide_113",
            "MAXX_05",
            "D1018",
            "D718",
            "DT0702W08",
            "DT0705W08",
            "DT0706W08",
            "SCQ-50001G",
            "TAQ-104A",
            "TAQ-703A",
            "TAQ10",
            "TAQ102",
            "TAQ70",
            "TAQ90",
            "TIQ-10",
            "TIQ102",
            "TIQ104",
            "A1046DRI",
            "DIB100",
            "DIM100",
            "EVERPAD",
            "Kova_2_PCB-T731",
            "CS8205PG",
            "LT4049PG",
            "PS1201PG",
            "PS1213PG",
            "PS7210PG",
            "PS8212PG",
            "TS1215PG",
            "TS1220PG",
            "TS1221PL",
            "TS7198PG",
            "TS7203RW",
            "TS7222PG",
            "TS8211PG",
            "TT7223PG",
            "DX_TA7001",
            "DX_TASL83",
            "DX_TA_SL83",
            "Frozen_G9",
            "Princess_G9",
            "BMF00001",
            "DC_COMICS",
            "FROZEN",
            "MARVEL",
            "Toy_story",
            "U503",
            "M7",
            "NotePad_Y80",
            "NotepadGo801",
            "Notepad_Go_801",
            "S10M",
            "S10M_EEA",
            "X7",
            "Y80",
            "Y88X_PRO",
            "Y88X__PLUS",
            "BDL0948",
            "ENIE_E2",
            "K406",
            "K501",
            "K501_Plus",
            "K503",
            "K503S",
            "K504",
            "K510",
            "K511",
            "K545",
            "K546",
            "EX7SL4",
            "EX7W1",
            "EX7W1S",
            "Wave_i007Kids",
            "Wave_i007T",
            "wave-i007w",
            "LOL_775",
            "EGQ236BD",
            "EGQ238BD",
            "EGQ239BD",
            "EGQ375",
            "FunTab4",
            "PBSKD7200",
            "PBSKD7001",
            "ENT1529I20",
            "ENT15QF220",
            "ENT75QF620",
            "MID7399",
            "MID7399_BM",
            "MID7399_HP",
            "MID7399_SD",
            "MID7399_WW",
            "Fine_7B",
            "HappyKids",
            "Evertek_M10_Pro",
            "M10",
            "M10_Nano",
            "M20",
            "M20_Mini",
            "V5",
            "V5_Nano",
            "EV-A-101-1",
            "EV-A-101-3",
            "EV-A-116-1",
            "EV-A-81-7-1",
            "EV-A-81-8-1",
            "EV-A-81-8-2",
            "SMY_M07R7",
            "EGL1529I",
            "EGL15QF6",
            "EGLM103",
            "EGLMW1528I",
            "R726",
            "FLEET_7",
            "Famous_5",
            "Famous_5Plus",
            "Famous_TAB_10",
            "A4001_Plus_2019",
            "A5003",
            "A5003_512",
            "Fero_Vibe",
            "LifeGeo",
            "LifeJet",
            "LifeZen",
            "FR-CK718",
            "F704Bv2",
            "F704Bv2_EEA",
            "T099",
            "FXT113R",
            "FXTK13R",
            "ROBI",
            "C3",
            "C9",
            "F1",
            "F10",
            "F2",
            "G5",
            "G9",
            "P2000",
            "Q2",
            "Q4",
            "Q5",
            "Q69",
            "S10",
            "Gpad701",
            "GTKIDS7",
            "YC-3135D",
            "E101GCM",
            "MGTABX",
            "GWAT10_1",
            "GWAT8_1",
            "GEANT_T1",
            "Feel_7013N",
            "Feel_8002N",
            "Space",
            "A7_3G",
            "A7_SLIM",
            "A7_WF",
            "AXIS7_LED",
            "AXIS7_SLIM",
            "GTA7WF",
            "GTAB718",
            "GTABKIDS",
            "GTABPND",
            "GTKIDS7A",
            "GTKIDS7B",
            "GTKIDS7R",
            "GTKIDS7V",
            "GTKIDS7V8",
            "GTPND7",
            "GTVR10S",
            "TREO_TAB8G",
            "VECTOR_SLIM",
            "VECTOR_SLIM2",
            "Vector_3G",
            "Venus7",
            "CS790Pro",
            "DX768Pro",
            "GO404",
            "GO_SMART",
            "TQ31010MO",
            "Team_7",
            "GT10-B16",
            "GT7-B16",
            "Zebra",
            "GTB_106",
            "K701",
            "W710",
            "V2",
            "T700B",
            "TK718",
            "HMR5012",
            "HDT-7433X",
            "HDT-9433X",
            "HDT_7433H_PLUS",
            "HAEHNE_M7",
            "ELT0706H",
            "HS7731ESP",
            "ALFA_10RC",
            "ALFA_10RX",
            "ALFA_7MRC",
            "ALFA_7RC",
            "ALFA_8RC",
            "ALFA_8RX",
            "HT_7RT",
            "MR768",
            "MZ10863",
            "1001-G_Go",
            "705-G_Go",
            "HOW_HT_705_G_PLUS",
            "HT-705XS",
            "HT705",
            "HT705GO-01",
            "HWAUM-Q",
            "HWBG2",
            "HWBLN-H",
            "HWDRA-MG",
            "HWDUB-Q",
            "HWH1711-Q",
            "HWLDN-Q",
            "HWMHA",
            "HWPRA-H",
            "HWTRT-Q",
            "HWVNS-H",
            "hwbg2",
            "DZIRE",
            "INFINITY",
            "Rush_Plus",
            "SAGE",
            "Slam",
            "Storm",
            "Touch",
            "ST-810",
            "VULKANO",
            "E465GO",
            "E475",
            "E553",
            "E602",
            "E603",
            "H25568K",
            "HT0703W08",
            "HT0705W08",
            "HT0802W16",
            "HT1003W16",
            "HT1004X16",
            "HY_BDL163G_001_EEA",
            "Koral_10WB1",
            "Koral_10X3",
            "Koral_7W4X",
            "INOI_2_Lite_2021",
            "INOI_5_Lite_2021",
            "MID106-3G",
            "KT9-70RA",
            "Kids",
            "IX1011",
            "IX701",
            "Tab4you_6",
            "IK-1028",
            "IK-787",
            "A10",
            "A50",
            "A6",
            "IKU_T_max",
            "T4",
            "Y2",
            "Y3",
            "Infinix-X623",
            "F102",
            "F106_Plus",
            "F702",
            "Superb",
            "MAX5",
            "MEGA7",
            "Opal4S",
            "WePad",
            "T7044NP",
            "SP542",
            "TZ08",
            "TZ151",
            "TZ711",
            "TZ712",
            "TZ716",
            "TZ722",
            "TZ727",
            "TZ757",
            "Itel-W7001",
            "itel-A14",
            "itel-A14S",
            "itel-A16",
            "itel-A16-BD",
            "itel-A16-Plus",
            "itel-A16-Plus-BD",
            "itel-A16S",
            "itel-W4002",
            "itel-W4003",
            "itel-W5001P",
            "itel-W5002",
            "itel-W5004",
            "itel-W5005",
            "itel-W5005P",
            "itel-W5008",
            "itel-W5503",
            "itel-W5504",
            "itel-W5505",
            "itel-W6001",
            "itel-W6002",
            "itel-W6002E",
            "itel-W6003",
            "itel-W6004",
            "itel-W6004P",
            "itel-W6501",
            "itel-W6502",
            "itel-W6503",
            "TPC-G1010_EEA",
            "TPC-G109",
            "JUSYEA_J3",
            "JVL070TAB812BLK",
            "JVL101TAB811BLK",
            "P2000",
            "RobotPad-A1",
            "RobotPad-A1_EEA",
            "Senwa_S471",
            "Neon",
            "TAB_ALPHA",
            "KEMP1HEAD",
            "ZKEMPLER",
            "KM7012BK",
            "SP5",
            "TE1011",
            "TP701",
            "K4m",
            "K5b",
            "K5c",
            "K5d",
            "K6b",
            "KANJI-AC05",
            "KJAC05",
            "KJ_ALFARK",
            "KJ_OB02",
            "KJ_OB03",
            "KJ_YUBI",
            "KJ_YU_BI",
            "A545",
            "KI-R10",
            "KI-R10S",
            "KI-R7",
            "E61Pro",
            "K7",
            "O61",
            "Kinstone_SA070",
            "MID1021",
            "MID1028",
            "MID1036",
            "S5_CRISTAL",
            "X4_CRISTAL",
            "X4_Plus",
            "KL1018",
            "KL3669_EEA",
            "KL4889B",
            "KL4890",
            "KL4891",
            "KL4898",
            "KL4898_A50",
            "KL6889B",
            "KL7590",
            "KL7591",
            "KL8889",
            "KL9878",
            "KL988HPC",
            "KLI747",
            "KLI750",
            "KL_6888",
            "V356B",
            "Kodak_KD50",
            "CITY55",
            "KIDS_FIVE",
            "KRONO_776PLUS",
            "m1v",
            "m253",
            "mmh6lm",
            "K3102_W",
            "K3102_WIFI",
            "L108MR",
            "LP_T70",
            "LW688",
            "ILIUM_PADE7V10",
            "ILIUM_PADE7V11",
            "IliumPad_RX10",
            "IliumPad_RX7",
            "IliumPad_RX8",
            "Ilium_M7s",
            "Ilium_X220",
            "X120C",
            "X230",
            "X230A",
            "X240",
            "X530",
            "X540",
            "X550",
            "ilium_PADE10",
            "MID_1085",
            "MID_1089IPS",
            "MID_785",
            "MID_789",
            "A50",
            "AF9030",
            "LH9810",
            "LN9820",
            "T71WW",
            "iris50c",
            "iris51",
            "Alphatel_T1",
            "LP_Spectrum_S2",
            "A390",
            "A6020l36",
            "S2",
            "X104F",
            "scx35_sp7731gea_taichi",
            "seoul",
            "LETAB731",
            "Supernova_i216",
            "K2s",
            "K6",
            "MFC148FR",
            "MFC513FR",
            "MFC514",
            "MFS100",
            "F_10XHD",
            "F_10XIPS",
            "F_7HD4CORE",
            "LOGIC_X40",
            "LOGIC_X57A",
            "T3G",
            "X55G",
            "CT1080",
            "CT730",
            "LOGIKIDS5",
            "LOGIKIDS5ED",
            "LT1012211F",
            "LaTab106",
            "LaTab109HD",
            "La_Tab_105",
            "La_Tab_105_P",
            "La_Tab_105_P_Rev2",
            "La_Tab_107",
            "La_Tab_113",
            "La_Tab_114",
            "La_Tab_114_Rev2",
            "La_Tab_115",
            "La_Tab_123HD",
            "La_Tab_124_HD",
            "La_Tab_124_HD_Plus",
            "La_Tab_292",
            "La_Tab_72",
            "La_Tab_73",
            "La_Tab_74",
            "La_Tab_74_Rev2_EEA",
            "La_Tab_90",
            "La_Tab_Stand",
            "Le_Smooth",
            "Logikids_3",
            "Logikids_6",
            "M_BOT_TAB_10",
            "M_bot_tab_71",
            "MbotTab103",
            "logikids4",
            "SSB700T",
            "MIDM_737",
            "MB4",
            "MB4_WIFI",
            "MB5_WIFI",
            "MB8715",
            "MB8717",
            "MLAB_KIDS_PLUS",
            "MLAB_TABLET_KID",
            "iQ8225",
            "iQME100",
            "F4501",
            "TAB-S1",
            "MTN_S750",
            "MT3",
            "TAB-714",
            "TAB-746",
            "iQR704",
            "MARVIE-CT4",
            "Mascom_S750",
            "Masstel_X3",
            "Masstel_X5",
            "Maxon_MX50",
            "Nitro_4X",
            "Nitro_5R",
            "Panda_7",
            "TAB-9G",
            "MTAB32_EEA",
            "meanIT-X10",
            "meanIT_K7",
            "M17QF6_3G",
            "lifetab_p831x",
            "Mengaltab_Echague_anzatech",
            "MI86",
            "S61",
            "ASTRO",
            "BEAM",
            "BERRY1",
            "BERRY_2",
            "BLINK",
            "EGO",
            "FAME",
            "FAME_DS",
            "FENDY_DS",
            "GLO",
            "HERO",
            "HERO_DS",
            "Legend",
            "PULSE_1",
            "R1PLUS_1",
            "R7_1",
            "RIO_BN",
            "RIO_RW",
            "RIO_SS",
            "RIO_ZAM",
            "RUBY",
            "SWITCH1",
            "TANGO_LITE",
            "TRENDY_LITE",
            "Titan_1",
            "ULTRA",
            "V4",
            "VENUS_G",
            "X1",
            "X4",
            "Monsterpad7",
            "falcon_umts",
            "osprey_uds",
            "pettyl",
            "thea_umtsds",
            "titan_udstv",
            "titan_umts",
            "titan_umtsds",
            "A85",
            "A87",
            "M8416",
            "M8423",
            "Movitel_M8414",
            "Movitel_M8601",
            "LEGEND_EZ",
            "LEGEND_R",
            "LEGEND_R_PLUS",
            "MPQC10",
            "ML-JI07-M7S-LITE",
            "ML-JI08-M7S-PLUS",
            "ML-JI09-M9S-GO",
            "ML-JI22-M7SQC_Plus",
            "ML-SO06-M7S-LITE-KIDPAD",
            "ML-SO06-M7sLite",
            "ML-SO07-M7S-PLUS",
            "ML-TI-MS40G",
            "ML_JI1C_M7S_PLUS",
            "ML_JI29_M9S_GO",
            "ML_JI37_M7S_LITE",
            "ML_SO0A_M10A_Lite",
            "Multilaser_E",
            "Multilaser_E_Lite",
            "Multilaser_F",
            "OBASMART_3",
            "Fusion5_F803B",
            "myA11i",
            "myA15",
            "myA17",
            "myA18",
            "myA1_Lite",
            "myA1_Plus",
            "myG1",
            "myNX1",
            "myP1",
            "myT6_DTV",
            "myWX1_Lite",
            "myXI1",
            "CANDY2",
            "NAS-400",
            "NAS-503",
            "M002Q-2",
            "NQT-1013GIQ",
            "NQT-73GIQ",
            "NQT-7W",
            "MW75QF6",
            "UMBRA",
            "Pad_10",
            "Pure_Micro",
            "Vision_Tab_10",
            "Vision_Tab_7",
            "NID-1050",
            "NID1009",
            "NID7019",
            "NID9009",
            "NID_1020",
            "NID_1055",
            "NID_7020",
            "NID_7055",
            "M002K-2",
            "M002N",
            "M002N-3T",
            "A5",
            "Neostra-R7",
            "ViewPad-Kids-7A",
            "T18",
            "Newsday_A1",
            "GO7BSC",
            "A200",
            "T7A6INC",
            "ES2_sprout",
            "RHD",
            "RKU",
            "NT-P70",
            "NT-S10",
            "PS8",
            "M5",
            "M6",
            "AT101-1118",
            "SmartJX",
            "Beeta_4_0",
            "Sigma_4_0",
            "CPH1853",
            "MouveTab7WIFI",
            "Livecore7032",
            "OV-Qualcore-1023-3G",
            "OV-Qualcore-7023-3G",
            "A50",
            "Kova-PCB-T730",
            "PH4003GO",
            "K726",
            "PB101",
            "T1000",
            "SMY-17-M07R6",
            "ETBA0604",
            "PR7RKTNF",
            "PHILCO_TP7A6",
            "PTB7PA",
            "PTB7QSG_3G",
            "TP7A4BB",
            "TP7A4N",
            "TLE732",
            "Piranha8032",
            "Earth",
            "Z518",
            "Z711",
            "Z712",
            "BDLE716_EEA",
            "BDLT107",
            "MID1048PHE",
            "MID1095PR001",
            "MID1264",
            "MIDB1048PHE",
            "MIDI109PDE",
            "MIDI163PDE",
            "MIDI70WPDE",
            "MIDS185PR",
            "MIDS2410PR001",
            "Mobility3G",
            "POMDTB002",
            "POMDTB005",
            "midcb232pr",
            "S512",
            "S532",
            "T770",
            "DRN",
            "TAB-7001-16G",
            "TAB-7293-16G",
            "HMR5510",
            "PREMIO_S50",
            "Premio",
            "S53",
            "S83",
            "CD10A7G",
            "CD80A5G",
            "HP70A1W",
            "HP70A2G",
            "HP70A7G",
            "IN39B3G",
            "JR10A1W",
            "TC70A1G",
            "TL50B9G",
            "TL52B7G",
            "K7",
            "L8",
            "L8_EEA",
            "M10_PRO",
            "M10_PRO_EEA",
            "P7",
            "P7PRO",
            "P7PRO_EEA",
            "P7_EEA",
            "T1700Q",
            "T1800Q_Plus",
            "T7014Q_Plus",
            "T9120",
            "PLT1074G",
            "PLT7774G",
            "PLT9774G",
            "Punos_10",
            "Punos_7",
            "Fire",
            "GLi_2020",
            "GLi_Lite",
            "Mark_5",
            "QMobile_XLi",
            "QSmart_Grande",
            "V2_2018",
            "i5i_2018",
            "i5i_2019",
            "i6_Metal_2018",
            "i7i_2020",
            "i8i_2019",
            "KID15",
            "KIDS01",
            "M002KID-15",
            "T1mini",
            "V5",
            "V5_Plus",
            "P6",
            "Q7_Tablet",
            "THOR",
            "Q9T9IN",
            "QT19071",
            "QT19101",
            "QT19101B",
            "QT19101K_116_EEA",
            "GLi",
            "QSmart_i5i_2019",
            "QSmart_i6i_2020",
            "Smart_HD_Pro",
            "i10_2019",
            "i10_2020",
            "i4i",
            "RC7T3G19",
            "RC7T3G21",
            "RCT6973W43R",
            "R7MAX",
            "MX101M2",
            "redway_7",
            "M10S",
            "M7Go_2019",
            "M7S",
            "M8_Go",
            "Quartzo_UP",
            "RQ-712",
            "RQ-713S",
            "Wise_Tab",
            "Wise_Tech_Wifi",
            "GO3C",
            "GO3C_Plus",
            "M5855",
            "SMB8112BK",
            "SPC_SMART_PLUS",
            "BLOCK_3",
            "BLOCK_3_mini",
            "BLOCK_MINI",
            "ST-919975",
            "ST-922081",
            "ST-922098",
            "SC-2109",
            "SC-2110",
            "SC-4317BT",
            "SC-774KT",
            "SC4009DL",
            "SC_1010JBBT",
            "SC_4317BT",
            "SC_774KT",
            "TAB7091",
            "Neon_Storm",
            "a50",
            "coreprimeltedtv",
            "degaswifi",
            "fortuna3g",
            "fortuna3gdtv",
            "fortunalte",
            "fortunave3g",
            "grandpplte",
            "gt510wifi",
            "j23g",
            "j3x3g",
            "j4corelte",
            "j5xnlte",
            "j6lte",
            "j7elte",
            "TWIFI-04",
            "TWIFI-06",
            "TWIFI-07",
            "TS10A1",
            "TS7A1",
            "SAN-8487",
            "T856G",
            "Senseit",
            "S40E_Claro_CO",
            "S40E_Claro_EC",
            "Senwa_LS5018",
            "H1s",
            "PLATINUM_VIEW2",
            "Platinum_B4",
            "Platinum_B4P",
            "Platinum_C4",
            "Platinum_D5_CA",
            "Sky_Vision2",
            "SK3401",
            "ST7150",
            "ST7150-19",
            "ST7160",
            "ST8200",
            "Atractivo",
            "MR_POTATO_HEAD",
            "PLAY_DOH",
            "SSmooth_S2_Advance",
            "T8116",
            "PT0719A",
            "PT1019A",
            "ES721",
            "WebPad1004",
            "WebPad7007",
            "WebPad_1003",
            "P7100",
            "S8-RK3368",
            "SoyMomo_Lite_V1",
            "AM801",
            "PLAY_GO",
            "STARPLUS7",
            "221",
            "Stylo_Viva",
            "TAB2",
            "TARISTAB2",
            "TARISTAB3",
            "TARISTAB4",
            "Tab2",
            "SN10016",
            "SN7016",
            "TAB781",
            "K7_KIDS",
            "S7G",
            "Senwa_S55E",
            "Z7",
            "Z9",
            "E90",
            "R40",
            "SYMPHONY_S501",
            "V128",
            "V141",
            "V94",
            "V98",
            "V99",
            "V99plus",
            "i12",
            "i18",
            "i30",
            "TAG-TABKIDS",
            "T7K-PLUS",
            "Seoul",
            "Curie",
            "Seoul",
            "GPAD702",
            "KIDS09",
            "KIDS709",
            "Q738",
            "Tab-PLAY125",
            "MID169",
            "MID225",
            "1016S",
            "1032",
            "816",
            "816x",
            "GamePad",
            "TechPad_10Z",
            "TechPad_716",
            "TechPad_9x",
            "Techpad_Kids_7",
            "Techpad_i700",
            "i700",
            "TECHR720W",
            "P10SE_EEA",
            "P10SE_ROW",
            "P80h_EEA",
            "P80h_KR",
            "P80h_ROW",
            "TECNO-BC2c",
            "TECNO-BC3",
            "TECNO-SA2S",
            "TECNO-SA7S",
            "TECNO-SC7S",
            "TEL-1013GIQA",
            "TEL-73GIQA",
            "TF5X",
            "TP-MDM107",
            "Telemor_T8408",
            "HERO10RK_EEA",
            "TEO10",
            "TEO10A1BK32",
            "TEO7RK",
            "TIS001C",
            "V500",
            "770N",
            "TM-MID1010",
            "T255",
            "KID-Tab-7-S03_EEA",
            "TTfone_TT20",
            "X701",
            "astar-y3",
            "Monsterpad_3G",
            "Princess",
            "Princess_3G",
            "TurbokidsP",
            "TurbokidsS5",
            "Turbokids_Star",
            "S5",
            "Turbopad1016NEW",
            "D10",
            "D7PRO",
            "UC_TK03",
            "7A_Plus",
            "8A_Plus_eea",
            "UNONU_U4001",
            "UNONU_W57A",
            "UT3G",
            "W55G",
            "S12_classic",
            "S7-classic",
            "E10",
            "N10",
            "N7",
            "N8",
            "TAB0001NG",
            "S7",
            "S7_EEA",
            "S8",
            "S8_EEA",
            "VANKYO_S8",
            "VANKYO_S8_EEA",
            "Vankyo_S10_EEA",
            "Z1",
            "Z1_EEA",
            "Z4",
            "Z4_EEA",
            "Vega_Q7128",
            "VEIDOO_T8",
            "CX-508",
            "AdaGo",
            "MELTEM",
            "VI86",
            "VI87",
            "VT701",
            "PVT-8-A50-R1",
            "FUN_S1",
            "1807",
            "1816",
            "1820",
            "1901",
            "1904",
            "1906",
            "1907",
            "1933",
            "2023",
            "2036",
            "VIWA_V10",
            "VIWA_V20",
            "VIZ070TAB811BLU",
            "VIZ070TAB811PNK",
            "VIZ101TAB811BLK",
            "v7",
            "PAD-7",
            "PAD-7-KIDS",
            "PAD-7-V5",
            "Vue7LV",
            "HT0704W08",
            "Koral_10W3",
            "WG-7650",
            "T10",
            "Primo_D9",
            "Primo_G8i",
            "Avengers",
            "DC_Comics_G9",
            "Westgate-T801",
            "W10TWF19",
            "W7T3G19",
            "W7TBL19",
            "W7TPK19",
            "W7TWF19",
            "M10_Lite",
            "W-K130",
            "W-K211",
            "W-K360",
            "W-K380",
            "W-K420",
            "W_K101",
            "W_K101S",
            "W_K120",
            "WINDS-T3",
            "H10",
            "H10_US",
            "H7",
            "H7_US",
            "H8_US",
            "TS10",
            "TS10_EEA",
            "TS7",
            "TS7_EEA",
            "K72P",
            "IRA07",
            "IRA_S1",
            "Wopad-Kids7Q",
            "SQ733",
            "ACE",
            "Tab_31",
            "Hope7_Max",
            "JOY10_Mate",
            "JOY8_Mate",
            "KIDS_TAB",
            "Kids7_Pro",
            "AMBER_KIDS",
            "Proton_Amber_HD",
            "X-ViewTablet10",
            "X-ViewTablet7",
            "T702A",
            "T702E_EEA",
            "XGT_EEA",
            "tiare",
            "tissot_sprout",
            "KT-755M",
            "TAB_101",
            "Y103_EEA",
            "YUNTAB-Q88",
            "X8_EEA",
            "LIV1",
            "C-601",
            "ZLINE_Z_742",
            "P731F20",
            "P731F30",
            "P731F50",
            "P731K30",
            "P840F14",
            "ZTE_V97L",
            "JH786",
            "Zatec_Zplay",
            "TBQG1038",
            "TBQG738",
            "TBQG838",
            "K70",
            "K70_EEA",
            "K78",
            "K78_EEA",
            "K79",
            "ULTRA",
            "Z101G",
            "ZKIDS",
            "AKUS_Z1",
            "COVET_PRO",
            "STELLAR_M1",
            "M753",
            "AF9030",
            "iM319",
            "K2",
            "MAX10",
            "MAX10-1",
            "Slide_Dazzle_3500",
            "Slide_Skye_03",
            "CMP826",
            "CMP828",
            "CMP834",
            "CMP837",
            "CMP838",
            "ITELL_K3102N",
            "ITELL_K3500N",
            "ITELL_K3800Q",
            "KIDS_TAB_6",
            "KIDS_TAB_7",
            "MISA",
            "X_RAINBOW",
            "T7L",
            "T7W",
            "X77",
            "Y57",
            "Y57P",
            "iRULU_Y57",
            "STREAM7",
            "K1S",
            "i7",
            "10_1Q205",
            "7Q204",
            "SENCOR_7Q105",
            "TM-5075",
            "Unitel_Smart_1",
            "v7-EEA"
    };

    /**
     * Does a linear search of bad_boards for the current Build.DEVICE. For example, a device
     * reporting "TB-701" returns true, while "tb-701" returns false.
     */
    public static boolean is_bad_board(){
        String device = Build.DEVICE;
        for (String bad_device : bad_boards) {
            // equals is called on the array entry, which is never null, so the check still works
            // if Build.DEVICE is null.
            if(bad_device.equals(device))
                return true;
        }
        return false;
    }

    /**
     * Entry point for the runner. A bad board returns before key and adult are stored, so
     * initialized never becomes true, and every banner and interstitial method then does nothing.
     */
    public void ironsource_init(String key,double adult){
        if(is_bad_board()){
            log("Bad device detected. Ads will be disabled!");
            return;
        }
        log("start initialize ironsource");
        // These must be stored before branching, because check_GDPR reads adult and iron_init
        // later reads both fields from its posted runnable.
        this.adult = adult;
        this.key = key;
        // Compares exactly to 1.0. A value such as 0.5 from the runner takes the child path.
        if(adult == 1.0) {
            log("start initialize adult mode");
            check_GDPR();
        }
        else{
            log("start initialize child mode");
            iron_init();
        }
    }

    /**
     * Starts the SDK in two stages: a background thread warms up WebView, and then the UI thread
     * creates the view container, applies metadata and listeners, calls IronSource.init and
     * activates AppMetrica. It can be reached from ironsource_init (child mode) or from the
     * consent callbacks (adult mode).
     */
    public void iron_init() {
        // AppMetrica app token read from the runner's extension options. It is read here, on the
        // caller's thread, and captured by the runnable later.
        String appToken_yandex = RunnerJNILib.extOptGetString("IronSource_Mediation","Android_yandex_code");
        (new Thread() {
            // Runs off the UI thread, so the slow first WebView setup does not block the game's
            // UI.
            public void run() {
                try {
                    // Checks that WebSettings exists before using it. If the class is missing, the
                    // preload is skipped, but initialization still goes on to the UI step.
                    Class.forName("android.webkit.WebSettings");
                    log("Start preload webview service");
                    // Calling getDefaultUserAgent forces WebView to load now, so the ad SDK's
                    // first WebView use later is quicker.
                    WebSettings.getDefaultUserAgent(RunnerJNILib.ms_context);
                    log("Finish preload webview service");
                } catch (ClassNotFoundException e) {
                    log("web settings not exist");
                }
                // SDK setup and view changes have to happen on the UI thread, so this work is
                // posted to the runner's view handler.
                RunnerActivity.ViewHandler.post(new Runnable() {
                    public void run() {
                        ViewGroup vg = RunnerActivity.CurrentActivity.findViewById(android.R.id.content);

                        // A new container is created on every call. A second iron_init call would
                        // stack another full-screen layout over the content.
                        relativeBanner = new RelativeLayout(RunnerActivity.CurrentActivity);
                        RelativeLayout.LayoutParams relative = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                        // MATCH_PARENT in both directions makes the container cover the whole
                        // content area, so the banner alignment rules in set_banner_pos refer to
                        // screen edges.
                        vg.addView(relativeBanner, relative);
                        Log.d(TAG, "IronSource initialize with code: " + key.substring(key.length() - 4));
                        // Metadata has to be set before IronSource.init below for the SDK to apply
                        // it to the session it starts.
                        if (adult == 1.0) {
                            log("adult mode set to initialize");
                            IronSource.setMetaData("is_deviceid_optout", "false");
                            IronSource.setMetaData("is_child_directed", "false");
                            IronSource.setMetaData("AdMob_TFCD", "false");
                            IronSource.setMetaData("AdMob_TFUA", "false");
                            IronSource.setMetaData("InMobi_AgeRestricted", "false");
                            IronSource.setMetaData("UnityAds_coppa", "false");
                            IronSource.setMetaData("do_not_sell", "true");
                            // The consent value is only passed on when the consent platform marked
                            // the user as needing consent; otherwise the SDK gets no setConsent
                            // call at all.
                            if (is_es_user) {
                                if (read_consent()) {
                                    log("user accept consent set to sdk true");
                                    IronSource.setConsent(true);
                                } else {
                                    log("user decline consent set to sdk false");
                                    IronSource.setConsent(false);
                                }
                            } else {
                                log("it`s not es user initialize withot consent config");
                            }
                        } else {
                            // Child path: flags the session as child-directed and opts out of the
                            // device ID, and sets no consent value.
                            log("child mode set to initialize");
                            IronSource.setMetaData("is_deviceid_optout", "true");
                            IronSource.setMetaData("is_child_directed", "true");
                            IronSource.setMetaData("Google_Family_Self_Certified_SDKS", "true");
                        }
                        // Registers this instance so onImpressionSuccess receives revenue data for
                        // every ad format.
                        IronSource.addImpressionDataListener(gm_iron_source.this);
                        // Every interstitial callback becomes a runner event of type "inter" whose
                        // action is load, show, click or close, with sta set to 1 for success and
                        // 0 for failure. onAdOpened only logs.
                        IronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener() {
                            //Invoked when Interstitial Ad Ready.
                            // @param info - the adInfo of the completed interstitial ad.
                            @Override
                            public void onAdReady    (AdInfo info) {
                                Log.d(TAG, "onInterstitialAdReady");
                                // Reports a finished load, telling the runner it can now call
                                // show_inter.
                                send_event("inter", "load", 1);
                            }

                            @Override
                            public void onAdLoadFailed    (IronSourceError error) {
                                Log.d(TAG, "onInterstitialAdLoadFailed " + error);
                                send_event("inter", "load", 0);
                            }

                            @Override
                            public void onAdOpened    (AdInfo info) {
                                Log.d(TAG, "onInterstitialAdOpened");
                            }

                            @Override
                            public void onAdShowFailed    (IronSourceError error, AdInfo info) {
                                Log.d(TAG, "onInterstitialAdShowFailed");
                                send_event("inter", "show", 0);
                            }

                            @Override
                            public void onAdClicked    (AdInfo info) {
                                Log.d(TAG, "onInterstitialAdClicked");
                                send_event("inter", "click", 1);
                                // Stored in addition to the event, so the Java side also records
                                // that a click happened.
                                click = true;
                            }

                            @Override
                            public void onAdShowSucceeded    (AdInfo info) {
                                Log.d(TAG, "onInterstitialAdShowSucceeded");
                                send_event("inter", "show", 1);
                            }

                            @Override
                            public void onAdClosed(AdInfo adInfo) {
                                send_event("inter", "close", 1);
                                Log.d(TAG, "onInterstitialAdClosed");
                            }
                        });
                        // Rewarded callbacks send "reward" events. Availability changes also
                        // update rewardLoad, and onAdRewarded sends action "congrat", which the
                        // runner should treat as the point to grant the reward.
                        IronSource.setLevelPlayRewardedVideoListener(new LevelPlayRewardedVideoListener() {
                            @Override
                            public void onAdAvailable(AdInfo adInfo) {
                                send_event("reward", "load", 1);
                                // Availability is pushed by the SDK, so no load call exists for
                                // rewarded ads in this class.
                                rewardLoad = true;
                            }

                            @Override
                            public void onAdUnavailable() {
                                send_event("reward", "load", 0);
                                // Cleared whenever the SDK reports no rewarded ad, keeping the
                                // flag in step with the latest availability callback.
                                rewardLoad = false;
                            }

                            @Override
                            public void onAdOpened(AdInfo adInfo) {
                                send_event("reward", "show", 1);
                                Log.d(TAG, "onRewardedVideoAdOpened");
                            }

                            @Override
                            public void onAdClosed(AdInfo adInfo) {
                                send_event("reward", "close", 1);
                                Log.d(TAG, "onRewardedVideoAdOpened");
                            }

                            @Override
                            public void onAdRewarded(Placement placement, AdInfo adInfo) {
                                // The only callback that means the user earned the reward, as
                                // opposed to opening or closing the ad.
                                send_event("reward", "congrat", 1);
                            }

                            @Override
                            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                                send_event("reward", "show", 0);
                            }

                            @Override
                            public void onAdClicked(Placement placement, AdInfo adInfo) {
                                send_event("reward", "click", 1);
                            }
                        });
                        // Called only after the metadata and every listener are in place, so no
                        // early callback is missed.
                        IronSource.init(RunnerActivity.CurrentActivity, key);
                        // AppMetrica is activated here, after IronSource.init, using the token
                        // read earlier. onImpressionSuccess's reportAdRevenue depends on this
                        // activation.
                        AppMetricaConfig config = AppMetricaConfig.newConfigBuilder(appToken_yandex).build();
                        AppMetrica.activate(RunnerActivity.CurrentActivity, config);
                        // Set last, so the guarded methods only see true once the container exists
                        // and the SDK has been started.
                        initialized = true;
                    }
                });
            }
        }).start();
    }

    /**
     * Removes and destroys the current banner on the UI thread, and resets banner_load so
     * banner_onDisplay reports 0. It does nothing if no banner exists or the SDK is not yet
     * initialized.
     */
    public void delete_banner() {
        RunnerActivity.ViewHandler.post(new Runnable() {
            public void run() {
                // The check runs inside the runnable, so it sees the flag as it is when the UI
                // thread gets to this task, not when the call was made.
                if(!initialized)
                    return;
                ViewGroup vg = relativeBanner;
                if (mIronSourceBannerLayout != null) {
                    if (vg != null) {
                        vg.removeView(mIronSourceBannerLayout);
                    }
                    // The view is removed from its parent before the SDK destroys it, so the
                    // container never holds a destroyed banner.
                    IronSource.destroyBanner(mIronSourceBannerLayout);
                    mIronSourceBannerLayout=null;
                    // visible is left as it is, but get_banner_vis still returns 0 because
                    // mIronSourceBannerLayout is now null.
                    banner_load = false;
                }
            }
        });
    }

    /**
     * Recreates the banner from scratch each time: it destroys any existing one, creates a
     * standard-size banner, adds it to the container, attaches the listener and starts a load. The
     * banner stays hidden until set_banner_vis(1) is called after the load finishes.
     */
    public void add_banner() {
        RunnerActivity.ViewHandler.post(new Runnable() {
            public void run() {
                if(!initialized)
                    return;
                ViewGroup vg = relativeBanner;

                // Same teardown as delete_banner, except that banner_load is left alone; it stays
                // unchanged until the new banner's load callback fires.
                if (mIronSourceBannerLayout != null) {
                    if (vg != null) {
                        vg.removeView(mIronSourceBannerLayout);
                    }
                    IronSource.destroyBanner(mIronSourceBannerLayout);
                    mIronSourceBannerLayout=null;
                }
                // The standard BANNER size, which get_banner_width and get_banner_height match as
                // 320 by 50 density-independent units.
                ISBannerSize size = ISBannerSize.BANNER;

                // instantiate IronSourceBanner object, using the IronSource.createBanner API
                mIronSourceBannerLayout = IronSource.createBanner(RunnerActivity.CurrentActivity, size);

                // Blocks focus from reaching the banner's child views, so the banner does not take
                // focus from the game view.
                mIronSourceBannerLayout.setDescendantFocusability(RelativeLayout.FOCUS_BLOCK_DESCENDANTS);

                RelativeLayout.LayoutParams relative = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Added at index 0 with WRAP_CONTENT and no alignment rule, so the banner starts
                // in the container's top-left corner until set_banner_pos is called.
                vg.addView(mIronSourceBannerLayout, 0, relative);


                if (mIronSourceBannerLayout != null) {
                    // Banner callbacks send "banner" events for load and click; the
                    // screen-presented, dismissed and left-application callbacks only log.
                    mIronSourceBannerLayout.setLevelPlayBannerListener(new LevelPlayBannerListener() {
                        @Override
                        public void onAdLoaded(AdInfo info) {
                            Log.d(TAG, "onBannerAdLoaded");
                            if (mIronSourceBannerLayout != null) {
                                // Hides every freshly loaded banner and sets visible to 0. A
                                // set_banner_vis(1) made before the load finished is therefore
                                // undone, and the runner has to show the banner again after the
                                // load event.
                                mIronSourceBannerLayout.setVisibility(View.GONE);
                            }
                            banner_load = true;
                            // Kept equal to the GONE state set just above, so get_banner_vis
                            // matches what is actually on screen.
                            visible = 0;
                            log("BANNER LOADED!");
                            send_event("banner", "load", 1);
                        }

                        @Override
                        public void onAdLoadFailed(IronSourceError error) {
                            Log.d(TAG, "onBannerAdLoadFailed " + error);
                            // A failure clears visible only when no banner has loaded yet or the
                            // layout is gone. If an earlier load succeeded, the banner already
                            // shown keeps its visibility.
                            if (!banner_load || mIronSourceBannerLayout == null) {
                                visible = 0;
                            }
                            send_event("banner", "load", 0);
                        }

                    @Override
                    public void onAdClicked    (AdInfo info) {
                        send_event("banner", "click", 1);
                        log("onBannerAdClicked");
                    }

                    @Override
                    public void onAdScreenPresented    (AdInfo info) {
                        Log.d(TAG, "onBannerAdScreenPresented");
                    }

                    @Override
                    public void onAdScreenDismissed    (AdInfo info) {
                        Log.d(TAG, "onBannerAdScreenDismissed");
                    }

                    @Override
                    public void onAdLeftApplication    (AdInfo info) {
                        Log.d(TAG, "onBannerAdLeftApplication");
                    }
                });
                //call the loadBanner API
                IronSource.loadBanner(mIronSourceBannerLayout);
                }
            }
        });
    }

    /**
     * Banner width in physical pixels: 320 multiplied by screen density. For example, density 2.75
     * gives 880 pixels, which the runner can use to position its own UI.
     */
    public double get_banner_width() {
        return RunnerJNILib.ms_context.getResources().getDisplayMetrics().density * 320;
    }

    /**
     * Banner height in pixels: 50 multiplied by density. For example, density 2.0 gives 100
     * pixels.
     */
    public double get_banner_height() {
        return RunnerJNILib.ms_context.getResources().getDisplayMetrics().density * 50;
    }

    /**
     * Places the banner with codes from the runner: horizontal 1 is right, 2 is centre, 3 is left;
     * vertical 4 is top, 5 is bottom. For example, (2, 5) puts the banner at bottom centre. Any
     * other code adds no rule on that axis, leaving it at the left or top.
     */
    public void set_banner_pos(double xPos,double yPos) {

        // The doubles are truncated toward zero, so 2.9 becomes 2 (centre) and 0.9 becomes 0 (no
        // horizontal rule).
        final int horizontal = (int) xPos;
        final int vertical = (int) yPos;
        RunnerActivity.ViewHandler.post(new Runnable() {
            public void run() {
                if(!initialized)
                    return;
                if (mIronSourceBannerLayout != null) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The layout params are built fresh each time, so rules from an earlier call
                    // do not carry over. Moving from right to left therefore cannot leave both
                    // rules set.
                    switch (horizontal) {
                        case 1:
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                            break;
                        case 2:
                            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                            break;
                        case 3:
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                            break;
                    }
                    // Vertical rules are independent of the horizontal switch. A position with
                    // only one valid code still gets its rule on that axis.
                    switch (vertical) {
                        case 4:
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                            break;
                        case 5:
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                            break;
                    }
                    // Replacing the params and requesting a layout applies the new alignment on
                    // the next layout pass.
                    mIronSourceBannerLayout.setLayoutParams(layoutParams);
                    mIronSourceBannerLayout.requestLayout();
                }
            }
        });
    }

    /**
     * Only the value 1, after truncation, shows the banner; any other value hides it with GONE, so
     * it takes up no layout space. The visible field is updated in step so get_banner_vis reflects
     * the change.
     */
    public void set_banner_vis(double visibility) {
        final int vis = (int) visibility;
        RunnerActivity.ViewHandler.post(new Runnable() {
            public void run() {
                if(!initialized)
                    return;
                if (mIronSourceBannerLayout != null) {
                    // (int) 1.9 is 1, so values from 1.0 up to just below 2.0 show the banner,
                    // while 0.99 hides it.
                    if (vis == 1) {
                        visible = 1;
                        mIronSourceBannerLayout.setVisibility(View.VISIBLE);
                    }
                    else {
                        visible = 0;
                        mIronSourceBannerLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }
    /**
     * Reads fields straight from the caller's thread without posting to the UI thread, so it can
     * still show the old value until an already posted set_banner_vis has run.
     */
    public double get_banner_vis(){
        if(!initialized)
            return 0;
        if(mIronSourceBannerLayout == null)
            return 0;
        return visible;
    }

    /**
     * Returns 1 whenever a banner view exists, even if it has not loaded or is hidden.
     */
    public double banner_exist(){
        if(!initialized)
            return 0;
        if(mIronSourceBannerLayout == null)
            return 0;
        return 1;
    }

    /**
     * Stricter than get_banner_vis: the banner has to exist, be set visible and have loaded at
     * least once.
     */
    public double banner_onDisplay(){
        if(!initialized)
            return 0;
        if(mIronSourceBannerLayout == null)
            return 0;
        // Both conditions are needed, because visible can be 1 after set_banner_vis even though no
        // load has succeeded yet.
        if( visible == 1 && banner_load ){
            return 1;
        }
        return 0;
    }

    /**
     * Shows a rewarded ad only if the SDK reports one available, and does nothing otherwise. It
     * does not check initialized and calls the SDK from the caller's thread.
     */
    public void reward_show(String placement){
        if(reward_check() == 1.0) {
            // An empty placement uses the SDK's default placement; any other string is passed
            // through as a named placement.
            if (placement.equals("")) {
                IronSource.showRewardedVideo();
            } else {
                Log.i(TAG, "Ironsource placement show :" + placement);
                IronSource.showRewardedVideo(placement);
            }
        }
    }

    /**
     * Asks the SDK directly on each call and returns 1 or 0 for the runner; rewardLoad is not
     * consulted.
     */
    public double reward_check(){
        if (IronSource.isRewardedVideoAvailable()) {
            log("reward is available ");
            return 1;
        }
        log("reward isn`t available ");
        return 0;
    }

    /**
     * Requests an interstitial load on the UI thread. The result comes back later as an "inter"
     * "load" event with sta 1 or 0.
     */
    public void load_inter(){
        RunnerActivity.ViewHandler.post(new Runnable() {
            public void run() {
                if(!initialized)
                    return;
                log("load_inter");
                IronSource.loadInterstitial();
            }
        });
    }

    /**
     * Shows an interstitial on the UI thread after first setting the current activity's hide_view
     * field to true. An empty placement uses the default placement.
     */
    public void show_inter(String placement){
        RunnerActivity.ViewHandler.post(new Runnable() {
            public void run() {
                if(!initialized)
                    return;
                log("show_inter");
                // Uses reflection because hide_view is looked up by name on whatever class the
                // current activity has. If the field is missing or cannot be set, the error is
                // only logged and the ad is still shown.
                try {
                    Object act = RunnerActivity.CurrentActivity;
                    Field f = act.getClass().getDeclaredField("hide_view");
                    f.set(act, true);
                }
                catch (Exception e)
                {
                    Log.e(TAG, "Failed to set hide_view.");
                }
                // The placement is captured from the caller, so it is read when the runnable runs,
                // with the value the caller passed.
                if(placement.equals(""))
                {
                    IronSource.showInterstitial();
                }
                else
                    {
                        Log.i(TAG, "Ironsource placement show :" + placement);
                        IronSource.showInterstitial(placement);
                    }
            }
        });
    }

    /**
     * Static so anonymous listeners can call it. Each call posts one task that builds a runner map
     * with id "iron_source", type, action and sta, then raises it as an async event. For example,
     * a failed banner load sends type "banner", action "load", sta 0.
     */
    public static void send_event(String type, String action, int status)
    {
        RunnerActivity.ViewHandler.post(new Runnable() {
            public void run() {
                // The map is created with the thread-safe runner calls and handed over by
                // CreateAsynEventWithDSMapTs, so no Java code keeps or frees it.
                int dsMapIndex = RunnerJNILib.jCreateDsMapTs(null,null,null);
                RunnerJNILib.DsMapAddStringTs(dsMapIndex, "id", "iron_source");
                RunnerJNILib.DsMapAddStringTs(dsMapIndex, "type", type);
                RunnerJNILib.DsMapAddStringTs(dsMapIndex, "action", action);
                // Stored as a double, matching the runner's numeric type, so sta arrives as 1 or
                // 0.
                RunnerJNILib.DsMapAddDoubleTs(dsMapIndex, "sta", status);
                RunnerJNILib.CreateAsynEventWithDSMapTs(dsMapIndex, EVENT_OTHER_SOCIAL);
            }
        });
    }

    /**
     * Only writes the id and action to the log, prefixed with "$$ads"; nothing is sent to the SDK
     * or to analytics.
     */
    public void reportEvent_ext(String id, String action)
    {
        log("$$ads " + id + ":" + action);
    }
    /**
     * Every message goes to the "yoyo" tag with an "IronSource: " prefix, so all ad logs can be
     * filtered together.
     */
    private void log(String text)
    {
        Log.i(TAG, "IronSource: "+ text);
    }

    /**
     * Asks the consent platform for the user's status and picks the next step: start the SDK, show
     * a consent form, or, after reset_consent, pass the new consent to the running SDK. A failed
     * request retries itself after 30 seconds on the Timer thread.
     */
    public void check_GDPR(){
        // Only a value exactly equal to 0 is refused here; other non-1 values would go on,
        // although ironsource_init only calls this when adult is 1.0.
        if(adult == 0){
            log("cant check gdpr please select adult mode");
            return;
        }
        // Debug settings are built with no test device or region override, so the request uses the
        // real location data.
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(RunnerActivity.CurrentActivity)
                .build();
        // The request is sent as not under the age of consent, matching the adult mode that led
        // here.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .setConsentDebugSettings(debugSettings)
                .build();
        // Stored in the field so the success callback and reset_consent use the same instance.
        consentInformation = UserMessagingPlatform.getConsentInformation(RunnerActivity.CurrentActivity);
        consentInformation.requestConsentInfoUpdate(RunnerActivity.CurrentActivity, params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // Each status sets is_es_user before anything else, because iron_init
                        // reads it to decide whether to pass a consent value.
                        switch (consentInformation.getConsentStatus()) {
                            // No consent is needed, so the SDK starts without a setConsent call.
                            // After a reset, the SDK is already running, so it is not started
                            // again.
                            case ConsentInformation.ConsentStatus.NOT_REQUIRED:
                                is_es_user = false;
                                log("NOT_REQUIRED: it is not ES user");
                                // resetConsent is false on the first run, so this is the path that
                                // starts the SDK for users who need no consent.
                                if(!resetConsent) {
                                    iron_init();
                                }
                                else{
                                    log("after reset consent user not eu user");
                                }
                                break;
                            // A form is needed. showForm's dismiss callback calls check_GDPR
                            // again, which then follows whatever status the user's choice
                            // produced, usually the OBTAINED branch.
                            case ConsentInformation.ConsentStatus.REQUIRED:
                                is_es_user = true;
                                showForm();
                                if(resetConsent)
                                    log("show form after reset consent");
                                log("REQUIRED: it is ES user");
                                break;
                            case ConsentInformation.ConsentStatus.UNKNOWN:
                                is_es_user = true;
                                showForm();
                                if(resetConsent)
                                    log("show form after reset consent");
                                log("UNKNOWN: it is ES user");
                                break;
                            // Consent is already stored. On the first run this starts the SDK, and
                            // iron_init reads the stored consent string through read_consent.
                            // After a reset, it clears the flag and pushes the new consent value
                            // to the SDK that is already running.
                            case ConsentInformation.ConsentStatus.OBTAINED:
                                is_es_user = true;
                                log("OBTAINED: it is ES user");
                                // This branch is where iron_init starts for users who need
                                // consent, both for those who consented earlier and for those who
                                // just closed the form.
                                if(!resetConsent) {
                                    iron_init();
                                }
                                else{
                                    // The flag is cleared before setConsent, so any later consent
                                    // check starts the SDK normally.
                                    resetConsent = false;
                                    IronSource.setConsent(read_consent());
                                    log("reset consent successfuly new consent updated");
                                }
                                break;
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        log("fail chec gdpr");
                        // Schedules a retry on the shared Timer after 30000 ms. The retry runs
                        // check_GDPR on the Timer thread, not the UI thread, and keeps retrying
                        // every 30 seconds while requests fail.
                        time.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                check_GDPR();
                            }
                        }, 30000);
                    }
                });
    }

    /**
     * Loads the consent form and shows it once loaded. When the form closes, check_GDPR runs again
     * to read the resulting status, and a failed load retries the whole check after 30 seconds.
     */
    public void showForm() {
        // Loads a consent form.
        UserMessagingPlatform.loadConsentForm(
                RunnerActivity.CurrentActivity,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        consentForm.show(
                                RunnerActivity.CurrentActivity,
                                new ConsentForm.OnConsentFormDismissedListener() {
                                    @Override
                                    public void onConsentFormDismissed(FormError formError) {
                                        // The status is checked again after dismissal, whether or
                                        // not formError is set, so the OBTAINED or REQUIRED branch
                                        // can take over.
                                        check_GDPR();
                                    }
                                });
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        log("Error show form");
                        // The retry goes through check_GDPR, not showForm, so a new status request
                        // is made before another form is shown.
                        time.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                check_GDPR();
                            }
                        }, 30000);
                    }
                }
        );
    }

    /**
     * Lets a user who needs consent change their choice once the SDK is running. It clears the
     * stored consent and re-checks after 3 seconds, so the form shows again and the OBTAINED
     * branch pushes the new value. It does nothing before initialization or for users who need no
     * consent.
     */
    public void reset_consent(){
        if(!initialized)
            return;
        // Only users who need consent have a consentInformation from a status that called for
        // consent; for other users nothing is reset.
        if(!is_es_user){
            log("can`t resete it isn`t es user");
            return;
        }
        log("reset consent");
        // Set before the reset so the next consent callback knows not to call iron_init a second
        // time.
        resetConsent = true;
        // Clears the stored consent, so the next status request reports REQUIRED or UNKNOWN and
        // the form shows again.
        consentInformation.reset();
        // The re-check runs 3000 ms later on the Timer thread, giving the reset a moment to take
        // effect first.
        time.schedule(new TimerTask() { @Override public void run() {
            check_GDPR();
        }
        }, 3000);
    }

    /**
     * Reads the IAB TCF purpose-consent string, one '0' or '1' per purpose, and returns false if
     * any purpose is refused. For example, "1111" gives true and "1101" gives false.
     */
    public boolean read_consent(){
        // Read from the app's default SharedPreferences, where this method expects the consent
        // platform to store the TCF values. When the key is absent, the default has no characters,
        // so no '0' is found and the method returns true.
        String purposeConsent  = PreferenceManager.getDefaultSharedPreferences(RunnerActivity.CurrentActivity).getString("IABTCF_PurposeConsents", "");
        log("Consent status = "+purposeConsent);
        // Stops at the first '0'; any other character, including a '1', counts as consent.
        for (int i = 0; i < purposeConsent.length(); i++) {
            if (purposeConsent.charAt(i) == '0') {
                return false;
            }
        }
        // Reached only when no purpose was refused. Consent to every purpose is required for true.
        return true;
    }

    /**
     * Called by IronSource for each paid impression. It reports the same impression both as an
     * AppMetrica ad-revenue record and as a Firebase "ad_impression" event, with the revenue in
     * USD.
     */
    @Override
    public void onImpressionSuccess(ImpressionData impressionData) {
        if (impressionData != null) {
            Log.i(TAG, "AD_IMPRESSION");

            // Fetched on each impression; FirebaseAnalytics.getInstance returns the shared
            // instance for the app, so repeated calls do not create new trackers.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(RunnerActivity.CurrentActivity);

            if (impressionData != null) {
                Log.i(TAG, "IronSource: impression");
                // A fixed pair of payload entries attached to every AppMetrica revenue record.
                Map<String, String> payload = new HashMap<String, String>();
                payload.put("payload_key_1", "payload_value_1");
                payload.put("payload_key_2", "payload_value_2");
                // Revenue is converted from the SDK's value through doubleValue into a BigDecimal
                // with currency fixed to USD. The placement fields are fixed strings, while the
                // network, ad unit, instance name and precision come from the impression.
                AdRevenue adRevenue = AdRevenue.newBuilder(new BigDecimal(impressionData.getRevenue().doubleValue()), Currency.getInstance("USD"))
                        .withAdNetwork(impressionData.getAdNetwork())
                        .withAdPlacementId("noone")
                        .withAdPlacementName("noone")
                        .withAdUnitId(impressionData.getAdUnit())
                        .withAdUnitName(impressionData.getInstanceName())
                        .withPrecision(impressionData.getPrecision())
                        .withPayload(payload)
                        .build();

                // Firebase gets the same impression under the standard parameter names: platform,
                // network as source, ad unit as format, instance name as unit name, and the
                // revenue as value.
                Bundle params = new Bundle();
                params.putString("ad_platform", "ironSource");
                params.putString("ad_source", impressionData.getAdNetwork());
                params.putString("ad_format", impressionData.getAdUnit());
                params.putString("ad_unit_name", impressionData.getInstanceName());
                params.putString("currency", "USD");
                // getRevenue is unboxed into putDouble, so a null revenue would throw here, as it
                // would already have in the AdRevenue builder above.
                params.putDouble("value", impressionData.getRevenue());
                mFirebaseAnalytics.logEvent("ad_impression", params);

                // Requires AppMetrica to have been activated in iron_init. Impressions only arrive
                // after IronSource.init, which runs right before that activation in the same
                // runnable.
                AppMetrica.reportAdRevenue(adRevenue);
            }
        }
    }
}
