/*
 * Reuses ObjectTypeAdapter unchanged under its own type, which StringUtils registers for Map.
 */
package com.dalsavio.common.util.gson;

import com.google.gson.Gson;

public class MapTypeAdapter extends ObjectTypeAdapter {

    public MapTypeAdapter(Gson gson) {
        super(gson);
    }

}
