package eu.zenvedor.scrabblecheat;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_action_discard=0x7f020000;
        public static final int ic_action_play=0x7f020001;
        public static final int ic_action_web_site=0x7f020002;
        public static final int ic_launcher=0x7f020003;
    }
    public static final class id {
        public static final int word_finder=0x7f070000;
    }
    public static final class layout {
        public static final int activity_word_finder=0x7f030000;
    }
    public static final class raw {
        public static final int bin_move_1=0x7f040000;
        public static final int bin_move_2=0x7f040001;
        public static final int bin_move_3=0x7f040002;
        public static final int bin_move_4=0x7f040003;
        public static final int bin_move_5=0x7f040004;
        public static final int bin_put_1=0x7f040005;
        public static final int bin_put_2=0x7f040006;
        public static final int bin_put_3=0x7f040007;
        public static final int bin_put_4=0x7f040008;
        public static final int bin_put_5=0x7f040009;
        public static final int bin_put_6=0x7f04000a;
        public static final int board_move_01=0x7f04000b;
        public static final int board_move_02=0x7f04000c;
        public static final int board_move_03=0x7f04000d;
        public static final int board_move_04=0x7f04000e;
        public static final int board_move_05=0x7f04000f;
        public static final int board_move_06=0x7f040010;
        public static final int board_move_07=0x7f040011;
        public static final int board_move_08=0x7f040012;
        public static final int board_move_09=0x7f040013;
        public static final int board_move_10=0x7f040014;
        public static final int board_move_11=0x7f040015;
        public static final int board_move_12=0x7f040016;
        public static final int board_put_1=0x7f040017;
        public static final int board_put_2=0x7f040018;
        public static final int board_put_3=0x7f040019;
        public static final int board_put_4=0x7f04001a;
        public static final int board_put_5=0x7f04001b;
        public static final int board_put_6=0x7f04001c;
        public static final int board_put_7=0x7f04001d;
        public static final int board_put_8=0x7f04001e;
        public static final int remove=0x7f04001f;
        public static final int search_1=0x7f040020;
        public static final int search_2=0x7f040021;
        public static final int search_3=0x7f040022;
        public static final int tick=0x7f040023;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int checking_letters_message=0x7f050001;
        public static final int draw_letters_message=0x7f050002;
        public static final int loading_dictionary_message=0x7f050003;
        public static final int no_moves_message=0x7f050004;
    }
    public static final class style {
        public static final int Theme=0x7f060000;
    }
}
