package com.le4.features.find;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The row type the feed gives each kind of entry. */
public class FindFactoryTest {

    @Test
    public void eachEntryGetsItsRowTypeAndAnUnknownOneNone() {
        FindFactory factory = new FindFactory(null);
        assertEquals(FindFactory.TYPE_COLUMN, new TypeColumnBean().type(factory));
        assertEquals(FindFactory.TYPE_AD_SLIDE, new TypeCarouselBean().type(factory));
        assertEquals(FindFactory.TYPE_APP_ITEM, new FineAppListBean.DataBean.ResultBean().type(factory));
        assertEquals(FindFactory.TYPE_AD_INTRO, new TypeAppIntroductionBean().type(factory));
        assertEquals(FindFactory.TYPE_AD_VIDEO, new TypeVideoBean().type(factory));
        assertEquals(FindFactory.TYPE_AD_MULTI_IMG, new TypeMultiImageBean().type(factory));
        assertEquals(FindFactory.TYPE_AD_BIG_IMG, new TypeBigImageADBean().type(factory));
        assertEquals(FindFactory.TYPE_FOTTER, new FindBottomBooleanVisitable().type(factory));
        assertEquals(-1, factory.type("something else"));
    }
}
