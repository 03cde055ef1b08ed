package com.telravo.rapairedoutside.sdk.web;

import java.io.Serializable;

/**
 * The parameters given to WebConfig.open, handed to H5 as JSON by getWebParams.
 */
public class WebParams implements Serializable {
}
