package com.zf.billing;

/**
 * The store backend that ZView hands to native code (through BillingWrapper): BillingBase under
 * the name ZView uses.
 */
public interface BillingService {
}
