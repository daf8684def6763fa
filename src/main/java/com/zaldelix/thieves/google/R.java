package com.zaldelix.thieves.google;

public final class R {
	private R() {}

    public static final class drawable {
    	private drawable() {}
    	public static int a = 0x7f0801b2;
		public static int b = 0x7f0801b3;
		public static int c = 0x7f0801b4;
		public static int d = 0x7f0801b5;
		public static int e = 0x7f0801b6;
		public static int f = 0x7f0801b7;
    }

    public static final class id {
    	private id() {}
    	public static int a = 0x7f0a037b;
    	public static int b = 0x7f0a03ba;
    }

    public static final class layout {
    	private layout() {}
    	public static int a = 0x7f0d007d;
    	public static int b = 0x7f0d0119;	
    }

    public static final class string {
    	private string() {}
    	public static int a = 0x7f11004a;
		public static int b = 0x7f11004b;
		public static int c = 0x7f11004c;
		public static int d = 0x7f11004d;
		public static int e = 0x7f11004e;
		public static int f = 0x7f11004f;
		public static int g = 0x7f110050;
		public static int h = 0x7f110051;
		public static int i = 0x7f110052;
		public static int j = 0x7f110053;
		public static int k = 0x7f110054;
		public static int l = 0x7f110055;
		public static int m = 0x7f110056;
		public static int n = 0x7f110057;
		public static int o = 0x7f110058;
		public static int p = 0x7f110067;
		public static int q = 0x7f11009f;
		public static int r = 0x7f1100a0;
		public static int s = 0x7f1100a1;
		public static int t = 0x7f1100b0;
		public static int u = 0x7f110137;
		public static int v = 0x7f110138;
		public static int w = 0x7f110163;
		public static int x = 0x7f110164;
		public static int y = 0x7f110165;
		public static int z = 0x7f110166;
		public static int A = 0x7f110167;
		public static int B = 0x7f110169;
		public static int C = 0x7f11016a;
		public static int D = 0x7f11016b;
		public static int E = 0x7f11016c;
		public static int F = 0x7f11018d;
		public static int G = 0x7f11018f;
		public static int H = 0x7f110214;
    }

    public static final class style {
    	private style() {}
    	public static int a = 0x7f12002a;
    }
    
    public static final class xml {
    	private xml() {}
    	public static int a = 0x7f140006;
		public static int b = 0x7f140007;
    }
}
