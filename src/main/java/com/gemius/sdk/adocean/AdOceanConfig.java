/*
 * The emitter host that AdRequest builds ad request URLs on and that ad web views take as their
 * base URL.
 */
package com.gemius.sdk.adocean;

public final class AdOceanConfig {
	
	private static String emitterHost;
	
	public static void setEmitterHost(String host) {
		emitterHost = host;
	}
	
	public static String getEmitterHost() {
		return emitterHost;
	}
}
