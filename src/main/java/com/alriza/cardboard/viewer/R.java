package com.alriza.cardboard.viewer;

public final class R {
	public static final class attr {
		public static final int antiAliasingType = 0x7f010000;
		public static final int bitsAlpha = 0x7f010001;
		public static final int bitsBlue = 0x7f010002;
		public static final int bitsDepth = 0x7f010003;
		public static final int bitsGreen = 0x7f010004;
		public static final int bitsRed = 0x7f010005;
		public static final int frameRate = 0x7f010007;
		public static final int isTransparent = 0x7f01000a;
		public static final int multiSampleCount = 0x7f01000b;
		public static final int renderMode = 0x7f01000c;
	}
	public static final class drawable {
		public static final int panorama = 0x7f02007b;
	}
	public static final class id {
		public static final int coverage = 0x7f0d000b;
		public static final int multisample = 0x7f0d000c;
		public static final int RENDER_CONTINUOUS = 0x7f0d000d;
		public static final int RENDER_WHEN_DIRTY = 0x7f0d000e;
		public static final int progress = 0x7f0d0085;
		public static final int ui_layout = 0x7f0d0084;
	}
	public static final class layout {
		public static final int activity_panorama_loading = 0x7f04001d;
	}
	public static final class mipmap {
		public static final int ic_launcher = 0x7f030000;
	}
	public static final class raw {
		public static final int blend_add_fragment_shader = 0x7f060000;
		public static final int blend_screen_fragment_shader = 0x7f060001;
		public static final int blur_fragment_shader = 0x7f060002;
		public static final int color_threshold_shader = 0x7f060003;
		public static final int copy_fragment_shader = 0x7f060004;
		public static final int fog_fragment_shader = 0x7f060005;
		public static final int grey_scale_fragment_shader = 0x7f060006;
		public static final int minimal_vertex_shader = 0x7f060008;
		public static final int sepia_fragment_shader = 0x7f060009;
		public static final int vignette_fragment_shader = 0x7f06000a;
	}
	public static final class string {
		public static final int app_name = 0x7f070034;
	}
	public static final class style {
		public static final int AppTheme = 0x7f0a008e;
	}
	public static final class styleable {
		public static final int[] RajawaliSurfaceView = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010007, 0x7f01000a, 0x7f01000b,
				0x7f01000c };
		public static final int RajawaliSurfaceView_antiAliasingType = 0;
		public static final int RajawaliSurfaceView_bitsAlpha = 1;
		public static final int RajawaliSurfaceView_bitsBlue = 2;
		public static final int RajawaliSurfaceView_bitsDepth = 3;
		public static final int RajawaliSurfaceView_bitsGreen = 4;
		public static final int RajawaliSurfaceView_bitsRed = 5;
		public static final int RajawaliSurfaceView_frameRate = 6;
		public static final int RajawaliSurfaceView_isTransparent = 7;
		public static final int RajawaliSurfaceView_multiSampleCount = 8;
		public static final int RajawaliSurfaceView_renderMode = 9;
		public static final int[] RajawaliTextureView = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010007, 0x7f01000b, 0x7f01000c };
		public static final int RajawaliTextureView_antiAliasingType = 0;
		public static final int RajawaliTextureView_bitsAlpha = 1;
		public static final int RajawaliTextureView_bitsBlue = 2;
		public static final int RajawaliTextureView_bitsDepth = 3;
		public static final int RajawaliTextureView_bitsGreen = 4;
		public static final int RajawaliTextureView_bitsRed = 5;
		public static final int RajawaliTextureView_frameRate = 6;
		public static final int RajawaliTextureView_multiSampleCount = 7;
		public static final int RajawaliTextureView_renderMode = 8;
	}
}
