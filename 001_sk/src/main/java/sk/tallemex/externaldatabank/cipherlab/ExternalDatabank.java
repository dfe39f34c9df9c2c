package sk.tallemex.externaldatabank.cipherlab;

/**
 * Items collected on a CipherLab handheld terminal, read from its cradle as from a Unitech one,
 * with the line settings in configuration/cipherlab.config.
 */
public class ExternalDatabank extends sk.tallemex.externaldatabank.unitech.ExternalDatabank {

	@Override
	protected String getConfigurationFileName() {
		return "cipherlab.config";
	}
}
