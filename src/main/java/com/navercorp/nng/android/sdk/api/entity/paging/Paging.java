package com.navercorp.nng.android.sdk.api.entity.paging;

import java.io.Serializable;

/**
 * Position of a page in a paged list, kept with a Pageable when it is parcelled.
 */
public class Paging implements Serializable {
}
