package com.le4.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.le4.market.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestParamesUtilTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void tokenIsMd5OfAppIdAndTokenResources() {
        String query = RequestParamesUtil.getRequestParams(ctx, R.string.app_upgrade_checking, "checkup").toString();
        // The expected token is the MD5 of the appid string followed directly by the token string.
        String token = BusinessUtils.md5(ctx.getString(R.string.appid) + ctx.getString(R.string.token));
        assertTrue(query, query.contains("token=" + token));
        // This pins md5's output format for a fixed input: 32 lower-case hex digits.
        assertEquals("e80b5017098950fc58aad83c8c14978e", BusinessUtils.md5("abcdef"));
    }

    @Test
    public void laterValueOfAParameterWins() {
        String query = RequestParamesUtil.getRequestParams(ctx, R.string.game_pojie_url, "15", "0", "list", "7").toString();
        // A parameter given twice must appear once, with its later value: platformid=2, never
        // platformid=json.
        assertTrue(query, query.contains("platformid=2") && !query.contains("platformid=json"));
        assertTrue(query, query.contains("rows=15") && query.contains("module=list") && query.contains("classid=7"));
    }
}
