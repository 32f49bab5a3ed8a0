package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.models.purchase.Card;
import com.belsavik.talrovo.sdk.models.purchase.FinalisedOrder;
import com.belsavik.talrovo.sdk.models.purchase.OrderSummary;
import com.belsavik.talrovo.sdk.models.ticket.RefundPreview;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK objects that one action hands on to a later one: the callbacks set them and Talrovo
 * reads them.
 */
public class ObjectStorage {

    public static OrderSummary orderSummary;

    public static FinalisedOrder finalisedOrder;

    public static RefundPreview refundPreview;

    public static List<Card> savedCards = new ArrayList<>();
}
