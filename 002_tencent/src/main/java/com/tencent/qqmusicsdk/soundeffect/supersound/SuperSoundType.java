/*
 * Holds the constants for the SuperSound effects: the effect type codes passed as effectType, the
 * MIN, DEFAUT and MAX intensity for each effect, and the native error codes.
 */
package com.tencent.qqmusicsdk.soundeffect.supersound;

public class SuperSoundType {
	/**
	 * SuperSoundManager.setSoundEffect maps codes 1 to 4 to their DEFAUT intensity; code 0 has no
	 * entry, so it is sent with intensity 0.
	 */
	public interface SuperSoundEffectType {
		public static final int SUPERSOUND_NONE_TYPE	= 0;
		public static final int SUPERSOUND_SURROUND_TYPE	= 1;
		public static final int SUPERSOUND_BASS_TYPE		=  2;
		public static final int SUPERSOUND_VOCAL_TYPE		= 3;
		public static final int SUPERSOUND_STUDIO_TYPE		= 4;
	}

	/**
	 * These fields are not final, so any code can change them; setSoundEffect reads the DEFAUT
	 * values at each call, and no shown code enforces MIN or MAX.
	 */
	public static float SUPERSOUND_SURROUND_PARAM_MIN    = 0f;
	public static float SUPERSOUND_SURROUND_PARAM_DEFAUT = 1.3f;     
	public static float SUPERSOUND_SURROUND_PARAM_MAX    = 3f;

	public static float SUPERSOUND_BASS_PARAM_MIN        = 0f;
	public static float SUPERSOUND_BASS_PARAM_DEFAUT     = 1.5f;
	public static float SUPERSOUND_BASS_PARAM_MAX        = 3f;

	public static float SUPERSOUND_VOCAL_PARAM_MIN     = 0f;
	public static float SUPERSOUND_VOCAL_PARAM_DEFAUT  = 0.1f;
	public static float SUPERSOUND_VOCAL_PARAM_MAX     = 1.5f;

	public static float SUPERSOUND_STUDIO_PARAM_MIN    = 1f;
	public static float SUPERSOUND_STUDIO_PARAM_DEFAUT = 1.5f;  
	public static float SUPERSOUND_STUDIO_PARAM_MAX    = 2f; 
	
	/**
	 * The manager's setters and process turn every nonzero native result into -1 or null, so these
	 * codes are not passed on to callers.
	 */
	public interface SuperSoundErrorype {
		public static final int ERROR_SUPERSOUND_SUCCESS = 0;
		public static final int ERROR_SUPERSOUND_FAILED = -1;
		public static final int ERROR_SUPERSOUND_PARAM = 1000;
		public static final int ERROR_SUPERSOUND_NOT_SUPPORT = 1001;
		public static final int ERROR_SUPERSOUND_NO_MEMORY = 1002;
		public static final int ERROR_SUPERSOUND_LOAD_MODEL = 1003;
		public static final int ERROR_SUPERSOUND_HAS_SET_MODEL = 1004;
		public static final int ERROR_SUPERSOUND_NOT_LOAD_MODEL = 1005;
	}
}
