/*
 * Gives each linked external store one shared SiteLink object. Each constant passes a constructor
 * reference, which is called once when the enum class is first initialized; the result is stored
 * and handed back by getLinkedStore. Callers reach a store's link behaviour through the constant,
 * never building SiteLink objects themselves.
 */
package com.brilara.mtgwishlist.lib.model;

import com.brilara.mtgwishlist.lib.model.utils.stores.ABUGames;
import com.brilara.mtgwishlist.lib.model.utils.stores.Amazon;
import com.brilara.mtgwishlist.lib.model.utils.stores.BigWeb;
import com.brilara.mtgwishlist.lib.model.utils.stores.CardShopSerra;
import com.brilara.mtgwishlist.lib.model.utils.stores.Cardhoarder;
import com.brilara.mtgwishlist.lib.model.utils.stores.DeckBox;
import com.brilara.mtgwishlist.lib.model.utils.stores.Ebay;
import com.brilara.mtgwishlist.lib.model.utils.stores.Gatherer;
import com.brilara.mtgwishlist.lib.model.utils.stores.Hareruya;
import com.brilara.mtgwishlist.lib.model.utils.stores.LigaMagic;
import com.brilara.mtgwishlist.lib.model.utils.stores.MTGDecks;
import com.brilara.mtgwishlist.lib.model.utils.stores.MTGFanatic;
import com.brilara.mtgwishlist.lib.model.utils.stores.MTGMintCard;
import com.brilara.mtgwishlist.lib.model.utils.stores.MTGOTraders;
import com.brilara.mtgwishlist.lib.model.utils.stores.MTGSinglesGr;
import com.brilara.mtgwishlist.lib.model.utils.stores.MagicCardsInfo;
import com.brilara.mtgwishlist.lib.model.utils.stores.ManaLeak;
import com.brilara.mtgwishlist.lib.model.utils.stores.Najada;
import com.brilara.mtgwishlist.lib.model.utils.stores.StarCityGames;
import com.brilara.mtgwishlist.lib.model.utils.stores.TCDecks;
import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.stores.link.CapeFearGames;
import com.brilara.tcgutils.stores.link.CoolStuffInc;
import com.brilara.tcgutils.stores.link.FaceToFaceGames;
import com.brilara.tcgutils.stores.link.MTGMetropolis;
import com.brilara.tcgutils.stores.link.TrollAndToad;

import java.util.function.Supplier;

public enum LinkedStore {

    ABUGAMES(ABUGames::new),
    AMAZON(Amazon::new),
    BIGWEB(BigWeb::new),
    CAPEFEAR_GAMES(CapeFearGames::new),
    CARDHOARDER(Cardhoarder::new),
    CARDSHOPSERRA(CardShopSerra::new),
    COOLSTUFFINC(CoolStuffInc::new),
    DECKBOX(DeckBox::new),
    EBAY(Ebay::new),
    FACETOFACE(FaceToFaceGames::new),
    GATHERER(Gatherer::new),
    HARERUYA(Hareruya::new),
    LIGAMAGIC(LigaMagic::new),
    MAGICCARDSINFO(MagicCardsInfo::new),
    MANALEAK(ManaLeak::new),
    MTGDECKS(MTGDecks::new),
    MTGFANATIC(MTGFanatic::new),
    MTGMETROPOLIS(MTGMetropolis::new),
    MTGMINTCARD(MTGMintCard::new),
    MTGOTRADERS(MTGOTraders::new),
    MTGSINGLESGR(MTGSinglesGr::new),
    NAJADA(Najada::new),
    STARCITY(StarCityGames::new),
    TCDECKS(TCDecks::new),
    TROLLANDTOAD(TrollAndToad::new);

    /**
     * Holds one instance per constant, created while the enum class initializes and shared by
     * every caller for the life of the class.
     */
    private SiteLink linkedStore;

    /**
     * Calls the supplier exactly once per constant. If a store's constructor throws here, the
     * whole enum fails to initialize and every LinkedStore constant becomes unusable.
     */
    LinkedStore(Supplier<SiteLink> supplier) {
        this.linkedStore = supplier.get();
    }

    /**
     * Returns the stored reference, so repeated calls give the same object rather than a fresh
     * SiteLink.
     */
    public SiteLink getLinkedStore() {
        return this.linkedStore;
    }
}
