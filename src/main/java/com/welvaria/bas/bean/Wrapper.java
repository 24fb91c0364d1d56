package com.welvaria.bas.bean;

import org.simpleframework.xml.Root;

/**
 * The Wrapper of a VAST Ad. Its impressions and creatives are read like an InLine's; the wrapped
 * document (VASTAdTagURI) is not fetched.
 */
@Root(strict = false)
public class Wrapper extends InLine {
}
