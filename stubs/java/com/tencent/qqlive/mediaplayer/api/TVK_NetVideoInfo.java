package com.tencent.qqlive.mediaplayer.api;

import java.util.ArrayList;

/**
 * Stands in for the video player SDK's stream info: the state, charge state and definitions of
 * the opened stream, as the player stand-in fills them.
 */
public class TVK_NetVideoInfo {
    private final int state;
    private final int chargeState;
    private final ArrayList<DefnInfo> definitionList;
    private final DefnInfo curDefinition;

    public TVK_NetVideoInfo(int state, int chargeState, ArrayList<DefnInfo> definitionList, DefnInfo curDefinition) {
        this.state = state;
        this.chargeState = chargeState;
        this.definitionList = definitionList;
        this.curDefinition = curDefinition;
    }

    public int getState() {
        return state;
    }

    public int getChargeState() {
        return chargeState;
    }

    public ArrayList<DefnInfo> getDefinitionList() {
        return definitionList;
    }

    public DefnInfo getCurDefinition() {
        return curDefinition;
    }

    public static class DefnInfo {
        private final String mDefn;
        private final String mDefnName;

        public DefnInfo(String defn, String defnName) {
            mDefn = defn;
            mDefnName = defnName;
        }

        public String getmDefn() {
            return mDefn;
        }

        public String getmDefnName() {
            return mDefnName;
        }
    }
}
