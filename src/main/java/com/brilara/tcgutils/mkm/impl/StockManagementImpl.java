package com.brilara.tcgutils.mkm.impl;

import android.content.Context;

import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.tcgutils.mkm.MKMApiGetClient;
import com.brilara.tcgutils.mkm.MagicCardMarketAPI;
import com.brilara.tcgutils.mkm.api.StockManagement;
import com.brilara.tcgutils.mkm.entities.Article;
import com.brilara.tcgutils.mkm.exception.InvalidURLExcepton;
import com.brilara.tcgutils.mkm.exception.MagicCardMarketMissingCredentials;
import com.brilara.utils.io.URLUtils;

import java.util.List;

/**
 * <p>
 * This Class is an utility for stock information. Thanks to this api, you will be able to manage all your articles. The user account must have merchant role.
 * </p>
 */
public class StockManagementImpl extends MagicCardMarketAPI implements StockManagement {

    /**
     * Stock is private to the merchant account, so requests are signed with the user's access
     * token.
     */
    private static final boolean IS_PUBLIC_RESOURCE = false;

    public StockManagementImpl(String consumerKey, String consumerSecret, Context context) throws MagicCardMarketMissingCredentials {
        super(consumerKey, consumerSecret, context);
    }

    @Override
    public List<Article> getStock(int idGame) throws DeviceNotOnlineException, InvalidURLExcepton {
        if (!URLUtils.isOnline(context)) {
            throw new DeviceNotOnlineException("getStock()");
        }
        String endPoint = getApiBase() + "/stock/" + idGame;

        MKMApiGetClient<Article> listFetcher = new MKMApiGetClient<Article>(context, this);
        List<Article> out = listFetcher.getListFromUrl(endPoint, Article.class, IS_PUBLIC_RESOURCE);
        return out;
    }
}
