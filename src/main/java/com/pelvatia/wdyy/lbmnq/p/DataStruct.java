package com.pelvatia.wdyy.lbmnq.p;

public class DataStruct {
    /**
     * One item the pay server sells, as the pay dialogs show it.
     */
    public static class GoodsItem {
        public String goods_id;
        public String name;
        public String desc;
        public double money;
        public double show_money;
        public boolean new_user_tag;
    }
}
