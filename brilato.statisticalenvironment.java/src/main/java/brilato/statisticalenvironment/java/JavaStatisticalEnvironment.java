package brilato.statisticalenvironment.java;

import brilato.statisticalenvironment.StatisticalEnvironment;

/**
 * The Java statistical environment (brilato.statisticalenvironment.java): its engine computes in
 * the Java virtual machine with Apache Commons Math.
 */
public class JavaStatisticalEnvironment extends StatisticalEnvironment {

	@Override
	public void loadEnvironment() {
		// Each load builds a new engine with a fresh random generator.
		engine = new JavaEngine();
	}

}
