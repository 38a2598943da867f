/*
 * Base for settings panels that use validated text fields: createTextField builds each field
 * through TextValidatorFactory and registers it in a list that is created on first use.
 * isDataValid later hands that same list and this panel back to the factory to check every
 * registered field.
 */
package edu.valrotra.epo.jamaseis.UI.settings;

import edu.valrotra.epo.jamaseis.UI.ComponentsPanel;
import edu.valrotra.epo.jamaseis.UI.textvalidator.TextValidatorFactory;
import edu.valrotra.epo.jamaseis.UI.textvalidator.ValidatedJTextField;
import edu.valrotra.epo.jamaseis.UI.textvalidator.ValidatedTextComponent;
import edu.valrotra.epo.jamaseis.textvalidator.TextValidatorType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractSettingsEditor extends ComponentsPanel implements SettingsEditor {

  /**
   * Holds the shared empty list until the first field is made; createTextField swaps in an
   * ArrayList because the empty list cannot be added to.
   */
  private List<ValidatedTextComponent> validatedTextComponents = Collections.emptyList();

  protected ValidatedJTextField createTextField(TextValidatorType type, String key) {
    if (validatedTextComponents.isEmpty()) {
      validatedTextComponents = new ArrayList<ValidatedTextComponent>();
    }
    return TextValidatorFactory.createTextField(validatedTextComponents, type, key);
  }

  @Override
  public boolean isDataValid() {
    return TextValidatorFactory.isDataValid(validatedTextComponents, this);
  }
}
