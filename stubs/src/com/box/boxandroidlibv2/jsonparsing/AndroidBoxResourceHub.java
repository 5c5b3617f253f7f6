// Stand-in for com.box.boxandroidlibv2.jsonparsing.AndroidBoxResourceHub (Box Android library): the
// served BoxResourceHub's type mapping.
package com.box.boxandroidlibv2.jsonparsing;

import com.box.boxjavalibv2.jsonparsing.BoxResourceHub;

public class AndroidBoxResourceHub extends BoxResourceHub {
}
