package com.norlarix.timekeep;

public final class R {
    private R() {
    }

    public static final class array {
        private array() {
        }

        public static int billabilitySpinner = 0x7f030000;
        public static int datePatternSpinner = 0x7f030001;
        public static int timeFormatSpinner = 0x7f030002;
        public static int timeTypeSpinner = 0x7f030003;
    }

    public static final class color {
        private color() {
        }

        public static int black = 0x7f060021;
        public static int colorAccent = 0x7f060034;
        public static int colorPrimary = 0x7f060035;
        public static int colorPrimaryDark = 0x7f060036;
        public static int darkBlue = 0x7f060042;
        public static int darkG = 0x7f060043;
        public static int darkGreen = 0x7f060044;
        public static int darkPink = 0x7f060045;
        public static int darkYellow = 0x7f060046;
        public static int lightBlue = 0x7f060077;
        public static int lightG = 0x7f060078;
        public static int lightGreen = 0x7f060079;
        public static int lightGrey = 0x7f06007a;
        public static int lightPink = 0x7f06007b;
        public static int lightYellow = 0x7f06007c;
        public static int midBlue = 0x7f06037f;
        public static int midG = 0x7f060380;
        public static int midGreen = 0x7f060381;
        public static int midPink = 0x7f060382;
        public static int midYellow = 0x7f060383;
        public static int spinnerSel = 0x7f0603cb;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_launcher_background = 0x7f0800aa;
        public static int ic_launcher_foreground = 0x7f0800ab;
        public static int print = 0x7f0800fe;
        public static int roundedrectangle = 0x7f0800ff;
    }

    public static final class id {
        private id() {
        }

        public static int aboutApp = 0x7f09000e;
        public static int addButton = 0x7f090049;
        public static int backupButton = 0x7f090061;
        public static int backupText = 0x7f090062;
        public static int billabilitySpinner = 0x7f090069;
        public static int cancelButton = 0x7f090078;
        public static int checkboxIV = 0x7f090084;
        public static int clBillability = 0x7f090088;
        public static int clButtons = 0x7f090089;
        public static int clCostcenter = 0x7f09008a;
        public static int clCustomer = 0x7f09008b;
        public static int clDates = 0x7f09008c;
        public static int clDuration = 0x7f09008d;
        public static int clEndTime = 0x7f09008e;
        public static int clJob = 0x7f09008f;
        public static int clList = 0x7f090090;
        public static int clParent = 0x7f090091;
        public static int clProject = 0x7f090092;
        public static int clService = 0x7f090093;
        public static int clStartTime = 0x7f090094;
        public static int clTask = 0x7f090095;
        public static int clTime = 0x7f090096;
        public static int clTimeWithinScrollView = 0x7f090097;
        public static int clTotals = 0x7f090098;
        public static int contactDev = 0x7f0900a2;
        public static int copyButton = 0x7f0900a9;
        public static int costcenterLabel = 0x7f0900ab;
        public static int costcenterText = 0x7f0900ac;
        public static int costcenterTextCancel = 0x7f0900ad;
        public static int customerLabel = 0x7f0900b3;
        public static int customerText = 0x7f0900b4;
        public static int customerTextCancel = 0x7f0900b5;
        public static int dateFormatLabel = 0x7f0900b8;
        public static int dateFormatSpinner = 0x7f0900b9;
        public static int defaultStartTimeLabel = 0x7f0900be;
        public static int defaultStartTimeText = 0x7f0900bf;
        public static int deleteButton = 0x7f0900c1;
        public static int deleteLabel = 0x7f0900c2;
        public static int dividerDates = 0x7f0900d2;
        public static int dividerList = 0x7f0900d3;
        public static int dividerTotals = 0x7f0900d4;
        public static int durationLabel = 0x7f0900de;
        public static int durationTV = 0x7f0900df;
        public static int durationText = 0x7f0900e0;
        public static int editButton = 0x7f0900e6;
        public static int endDateText = 0x7f0900ec;
        public static int endLabel = 0x7f0900ed;
        public static int endTimeText = 0x7f0900ee;
        public static int entryLabel = 0x7f0900f3;
        public static int fab = 0x7f0900f8;
        public static int fromDateLabel = 0x7f090108;
        public static int fromDateText = 0x7f090109;
        public static int groupCountTV = 0x7f090111;
        public static int groupDurationTV = 0x7f090112;
        public static int groupList = 0x7f090113;
        public static int groupTV = 0x7f090114;
        public static int idTV = 0x7f090124;
        public static int jobLabel = 0x7f090131;
        public static int jobText = 0x7f090132;
        public static int jobTextCancel = 0x7f090133;
        public static int listLayout = 0x7f09013f;
        public static int listView = 0x7f090141;
        public static int maintainCostcentersButton = 0x7f090144;
        public static int maintainCostcentersLabel = 0x7f090145;
        public static int maintainCustomerButton = 0x7f090146;
        public static int maintainCustomersLabel = 0x7f090147;
        public static int maintainJobsButton = 0x7f090148;
        public static int maintainJobsLabel = 0x7f090149;
        public static int maintainPartnersButton = 0x7f09014a;
        public static int maintainPartnersLabel = 0x7f09014b;
        public static int maintainProjectsButton = 0x7f09014c;
        public static int maintainProjectsLabel = 0x7f09014d;
        public static int maintainTasksButton = 0x7f09014e;
        public static int maintainTasksLabel = 0x7f09014f;
        public static int maintainUserButton = 0x7f090150;
        public static int maintainUserLabel = 0x7f090151;
        public static int narrationTV = 0x7f09018c;
        public static int narrationText = 0x7f09018d;
        public static int narrationTextCancel = 0x7f09018e;
        public static int otherApps = 0x7f0901b8;
        public static int overTimeSpinner = 0x7f0901b9;
        public static int overlappingTimeCheckLabel = 0x7f0901ba;
        public static int overlappingTimeCheckToggleButton = 0x7f0901bb;
        public static int overtimeTV = 0x7f0901bf;
        public static int partnerLabel = 0x7f0901c6;
        public static int partnerText = 0x7f0901c7;
        public static int partnerTextCancel = 0x7f0901c8;
        public static int partnersTV = 0x7f0901c9;
        public static int printTimeSheet = 0x7f0901d3;
        public static int projectLabel = 0x7f0901d6;
        public static int projectText = 0x7f0901d7;
        public static int projectTextCancel = 0x7f0901d8;
        public static int rateLabel = 0x7f0901da;
        public static int rateText = 0x7f0901db;
        public static int restoreButton = 0x7f0901df;
        public static int restoreText = 0x7f0901e0;
        public static int reuseTaskLabel = 0x7f0901e2;
        public static int reuseTaskToggleButton = 0x7f0901e3;
        public static int rlAds = 0x7f0901e9;
        public static int saveButton = 0x7f0901ec;
        public static int scheduledTV = 0x7f0901f1;
        public static int scrollView = 0x7f0901f6;
        public static int scrollViewTime = 0x7f0901f7;
        public static int settings = 0x7f090206;
        public static int settingsLayout = 0x7f090207;
        public static int shareApp = 0x7f090208;
        public static int shareTimeSheet = 0x7f090209;
        public static int startDateText = 0x7f090226;
        public static int startLabel = 0x7f090228;
        public static int startTimeTV = 0x7f090229;
        public static int startTimeText = 0x7f09022a;
        public static int taskLabel = 0x7f090245;
        public static int taskTV = 0x7f090246;
        public static int taskText = 0x7f090247;
        public static int taskTextCancel = 0x7f090248;
        public static int terms = 0x7f090249;
        public static int themeButton = 0x7f09025a;
        public static int themeLabel = 0x7f09025b;
        public static int timeExpListView = 0x7f09025d;
        public static int timeFormatLabel = 0x7f09025e;
        public static int timeFormatSpinner = 0x7f09025f;
        public static int tl = 0x7f090263;
        public static int toDateLabel = 0x7f090264;
        public static int toDateText = 0x7f090265;
        public static int totalCountLabel = 0x7f09026a;
        public static int totalDurationLabel = 0x7f09026b;
        public static int valueLabel = 0x7f09027d;
        public static int valueText = 0x7f09027e;
        public static int webview = 0x7f09028a;
    }

    public static final class layout {
        private layout() {}

        public static int list_item = 0x7f0c0031;
        public static int main = 0x7f0c0039;
        public static int service = 0x7f0c0071;
        public static int timegroup = 0x7f0c0073;
        public static int timeitem = 0x7f0c0074;
    }
    public static final class menu {

        private menu() {}
        public static int menu_main = 0x7f0e0000;
    }

    public static final class mipmap {

        private mipmap() {}
        public static int ic_launcher = 0x7f0f0000;
        public static int ic_launcher_foreground = 0x7f0f0001;
        public static int ic_launcher_round = 0x7f0f0002;
    }
    public static final class string {

        private string() {}
        public static int aboutApp = 0x7f12001b;
        public static int actual = 0x7f12001c;
        public static int addItem = 0x7f12001d;
        public static int addItemConfirmation = 0x7f12001e;
        public static int appInfo = 0x7f120020;
        public static int app_name = 0x7f120021;
        public static int backup = 0x7f120023;
        public static int backupComplete = 0x7f120024;
        public static int backupConfirmation = 0x7f120025;
        public static int backupDB = 0x7f120026;
        public static int backupFailedNoInputFile = 0x7f120027;
        public static int backupFailedNoOutputFile = 0x7f120028;
        public static int backupFailedOther = 0x7f120029;
        public static int billable = 0x7f12002a;
        public static int cancel = 0x7f120037;
        public static int change = 0x7f120038;
        public static int changeTheme = 0x7f120039;
        public static int chooseDateFormat = 0x7f12003d;
        public static int chooseTimeformat = 0x7f12003e;
        public static int contactDev = 0x7f120052;
        public static int copy = 0x7f120053;
        public static int costcenter = 0x7f120055;
        public static int customer = 0x7f120056;
        public static int date = 0x7f120057;
        public static int defaultStartTime = 0x7f120058;
        public static int default_web_client_id = 0x7f120059;
        public static int delete = 0x7f12005a;
        public static int deleteConfirmation = 0x7f12005b;
        public static int deleteConfirmationSettings = 0x7f12005c;
        public static int deleteItem = 0x7f12005d;
        public static int deleteItemConfirmation = 0x7f12005e;
        public static int deleteMessage = 0x7f12005f;
        public static int deleteOldConfirmation = 0x7f120060;
        public static int deleteOldMessage = 0x7f120061;
        public static int deleteOldRecords = 0x7f120062;
        public static int deleteRecord = 0x7f120063;
        public static int done = 0x7f120064;
        public static int downloadTimeSheet = 0x7f120065;
        public static int duramin = 0x7f120066;
        public static int duration = 0x7f120067;
        public static int durationNotBlank = 0x7f120068;
        public static int edit = 0x7f120069;
        public static int editItemConfirmation = 0x7f12006a;
        public static int endDate = 0x7f12006b;
        public static int endTime = 0x7f12006c;
        public static int error = 0x7f12006d;
        public static int fileExportFailure = 0x7f120076;
        public static int fileExportFailureCardError = 0x7f120077;
        public static int fileExportSuccess = 0x7f120078;
        public static int fromDate = 0x7f120079;
        public static int gcm_defaultSenderId = 0x7f12007a;
        public static int google_api_key = 0x7f12007b;
        public static int google_app_id = 0x7f12007c;
        public static int google_crash_reporting_api_key = 0x7f12007d;
        public static int google_storage_bucket = 0x7f12007e;
        public static int group = 0x7f12007f;
        public static int groupActual = 0x7f120080;
        public static int groupBillable = 0x7f120081;
        public static int groupCostcenter = 0x7f120082;
        public static int groupCustomer = 0x7f120083;
        public static int groupDate = 0x7f120084;
        public static int groupJob = 0x7f120085;
        public static int groupMessage = 0x7f120086;
        public static int groupOvertime = 0x7f120087;
        public static int groupPartner = 0x7f120088;
        public static int groupProject = 0x7f120089;
        public static int groupTask = 0x7f12008a;
        public static int groupedMessage = 0x7f12008b;
        public static int info = 0x7f12008e;
        public static int job = 0x7f120090;
        public static int listReloaded = 0x7f120091;
        public static int maintain = 0x7f1200a3;
        public static int maintainCostcenters = 0x7f1200a4;
        public static int maintainCustomers = 0x7f1200a5;
        public static int maintainJobs = 0x7f1200a6;
        public static int maintainPartners = 0x7f1200a7;
        public static int maintainProjects = 0x7f1200a8;
        public static int maintainTasks = 0x7f1200a9;
        public static int messageText = 0x7f1200c0;
        public static int narration = 0x7f120103;
        public static int newTime = 0x7f120109;
        public static int no = 0x7f12010a;
        public static int otherApps = 0x7f120112;
        public static int overlappingTimeCheck = 0x7f120113;
        public static int overtime = 0x7f120114;
        public static int partner = 0x7f120115;
        public static int printTimeSheet = 0x7f12011b;
        public static int project = 0x7f12011c;
        public static int project_id = 0x7f12011d;
        public static int rate = 0x7f12011e;
        public static int resource = 0x7f12011f;
        public static int resourceName = 0x7f120120;
        public static int restore = 0x7f120121;
        public static int restoreComplete = 0x7f120122;
        public static int restoreConfirmation = 0x7f120123;
        public static int restoreDB = 0x7f120124;
        public static int restoreFailedIncorrectInputFile = 0x7f120125;
        public static int restoreFailedNoInputFile = 0x7f120126;
        public static int restoreFailedNoOutputFile = 0x7f120127;
        public static int restoreFailedOther = 0x7f120128;
        public static int restoreNotSupportted = 0x7f120129;
        public static int reuseTask = 0x7f12012a;
        public static int save = 0x7f120132;
        public static int scheduled = 0x7f120133;
        public static int selectDeleteToDate = 0x7f120138;
        public static int selectDuration = 0x7f120139;
        public static int selectEndDate = 0x7f12013a;
        public static int selectEndTime = 0x7f12013b;
        public static int selectFromDate = 0x7f12013c;
        public static int selectStartDate = 0x7f12013d;
        public static int selectStartTime = 0x7f12013e;
        public static int selectToDate = 0x7f12013f;
        public static int settings = 0x7f120140;
        public static int shareApp = 0x7f120141;
        public static int shareTimeSheet = 0x7f120142;
        public static int startDate = 0x7f120145;
        public static int startTime = 0x7f120146;
        public static int task = 0x7f120148;
        public static int taskNotBlank = 0x7f120149;
        public static int terms = 0x7f12014a;
        public static int themeDark = 0x7f12014b;
        public static int themeDef = 0x7f12014c;
        public static int themeLabel = 0x7f12014d;
        public static int themeLight = 0x7f12014e;
        public static int time = 0x7f12014f;
        public static int timeClashMessage = 0x7f120150;
        public static int timeClashTitle = 0x7f120151;
        public static int timeEntry = 0x7f120152;
        public static int timesheet = 0x7f120153;
        public static int toDate = 0x7f120154;
        public static int totalCount = 0x7f120155;
        public static int totalDuration = 0x7f120156;
        public static int type = 0x7f120157;
        public static int usernameMessage = 0x7f120158;
        public static int usernameTitle = 0x7f120159;
        public static int value = 0x7f12015a;
        public static int yes = 0x7f12015c;
    }
    public static final class style {
        private style() {}
        public static int AppTheme = 0x7f13000b;
    }
    public static final class xml {
        private xml() {}
        public static int file_paths = 0x7f150000;
    }
}
