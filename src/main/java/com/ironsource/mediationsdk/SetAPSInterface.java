package com.ironsource.mediationsdk;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

@kotlin.Metadata(bv = {1, 0, 3}, d1 = "\0\u001c\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\bf\u0018\u00002\u00020\u0001J\u001f\u0010\u0007\u001a\u00020\u00062\u0006\u0010\u0003\u001a\u00020\u00022\u0006\u0010\u0005\u001a\u00020\u0004H&\u00a2\u0006\u0004\b\u0007\u0010\b\u00a8\u0006\t", d2 = {"Lcom/ironsource/mediationsdk/SetAPSInterface;", "", "Lcom/ironsource/mediationsdk/IronSource$AD_UNIT;", "adUnit", "Lorg/json/JSONObject;", "apsData", "Lkotlin/u1;", "setAPSData", "(Lcom/ironsource/mediationsdk/IronSource$AD_UNIT;Lorg/json/JSONObject;)V", "mediationsdk_release"}, k = 1, mv = {1, 4, 2})
public interface SetAPSInterface {
    void setAPSData(@NotNull IronSource.AD_UNIT adUnit, @NotNull JSONObject apsData);
}
