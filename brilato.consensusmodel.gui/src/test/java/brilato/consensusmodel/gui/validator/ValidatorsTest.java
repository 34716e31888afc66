/*
 * Checks the configuration panel's validators against real SWT widgets. Each test registers Text
 * and Spinner controls by variable id in two maps, builds a Variable carrying relations or
 * restrictions, and hands the maps to a validator. It then calls validate() and reads back
 * isValid(), the control's background and its tooltip. Controls are edited between calls to show
 * that each validate() rereads the current widget state. Display and shell are shared by the whole
 * class, while the maps are instance fields, so JUnit's default per-method lifecycle gives every
 * test empty ones.
 */
package brilato.consensusmodel.gui.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brilato.consensusmodel.variable.Variable;
import brilato.consensusmodel.variable.array_relation.ArrayRelation;
import brilato.consensusmodel.variable.array_restriction.ArrayRestriction;
import brilato.consensusmodel.variable.definition.EVariableTypes;
import brilato.consensusmodel.variable.relation.Relation;
import brilato.gdmp.GDMP;
import brilato.gdmp.GDMPElements;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The configuration panel's validators on real SWT controls (a display is needed: the module's tests run
 * under xvfb-run when none is set).
 */
public class ValidatorsTest {

	/**
	 * The background a validator is expected to paint on a control that breaks a rule, compared by
	 * RGB value.
	 */
	static final RGB INVALID = new RGB(233, 150, 122);

	/**
	 * Created once before all tests and disposed after them; every control in every test is a
	 * child of the one shell.
	 */
	static Display display;
	static Shell shell;

	/**
	 * Controls by variable id, the map validators use to look up the values a relation names, such
	 * as "max_rounds".
	 */
	Map<String, Control> controls = new HashMap<>();
	/**
	 * The type of each registered id, kept in step with controls by the two factory methods below.
	 */
	Map<String, EVariableTypes> types = new HashMap<>();

	@BeforeAll
	static void display() {
		display = Display.getDefault();
		shell = new Shell(display);
	}

	@AfterAll
	static void dispose() {
		display.dispose();
	}

	/**
	 * Every text registered here is typed Float, whatever it holds, including the
	 * semicolon-separated arrays the tests give it.
	 */
	Text text(String id, String value) {
		Text text = new Text(shell, SWT.BORDER);
		text.setText(value);
		controls.put(id, text);
		types.put(id, EVariableTypes.Float);
		return text;
	}

	/**
	 * With digits set, the selection is scaled, so digits 2 and selection 250 display 2.50. The
	 * maximum is raised before the selection because a Spinner clamps a selection to its range,
	 * and 250 would otherwise be cut down.
	 */
	Spinner spinner(String id, EVariableTypes type, int digits, int selection) {
		Spinner spinner = new Spinner(shell, SWT.BORDER);
		spinner.setDigits(digits);
		spinner.setMaximum(1000);
		spinner.setSelection(selection);
		controls.put(id, spinner);
		types.put(id, type);
		return spinner;
	}

	/**
	 * Only the id, the type name and the array flag vary between tests.
	 */
	static Variable variable(String id, String type, boolean isArray) {
		return new Variable(id, id, type, null, null, isArray, false);
	}

	/**
	 * A problem holding only its experts, so an array relation on "experts" counts them:
	 * "e1;e2;e3" gives three.
	 */
	static GDMP problem(String experts) {
		Map<GDMPElements, String> entries = new HashMap<>();
		entries.put(GDMPElements.experts, experts);
		return new GDMP(entries);
	}

	@Test
	public void relationComparesTheSpinnersValues() {
		Variable alpha = variable("alpha", "Float", false);
		alpha.getRelations().addRelation(new Relation("lower_than", "max_rounds"));
		Spinner alphaSpinner = spinner("alpha", EVariableTypes.Float, 2, 250);
		Spinner maxRounds = spinner("max_rounds", EVariableTypes.Integer, 0, 3);
		Validator validator = new VariableValidator(controls, types, alpha, "Float value");
		validator.validate();
		assertTrue(validator.isValid());
		assertEquals("Float value", alphaSpinner.getToolTipText());
		maxRounds.setSelection(2);
		validator.validate();
		assertFalse(validator.isValid());
		assertEquals(INVALID, alphaSpinner.getBackground().getRGB());
		assertEquals("lower_than max_rounds", alphaSpinner.getToolTipText());
	}

	@Test
	public void arrayRelationCountsTheProblemsExperts() {
		Variable weights = variable("weights", "Float", true);
		weights.getArrayRelations().addArrayRelation(new ArrayRelation("number_of_elements_equals_to", "experts"));
		Text text = text("weights", "0.3;0.3;0.4");
		ArrayRelationVariableValidator validator = new ArrayRelationVariableValidator(controls, types, weights,
				"Array", problem("e1;e2;e3"));
		validator.validate();
		assertTrue(validator.isValid());
		validator.setGDMP(problem("e1;e2"));
		validator.validate();
		assertFalse(validator.isValid());
		assertEquals(INVALID, text.getBackground().getRGB());
		assertEquals("number_of_elements_equals_to experts", text.getToolTipText());
	}

	@Test
	public void arrayRelationOnTheExpertsFailsWithoutAProblem() {
		Variable weights = variable("weights", "Float", true);
		weights.getArrayRelations().addArrayRelation(new ArrayRelation("number_of_elements_equals_to", "experts"));
		Text text = text("weights", "0.4;0.6");
		Validator validator = new ArrayRelationVariableValidator(controls, types, weights, "Array", null);
		validator.validate();
		assertFalse(validator.isValid());
		assertEquals(INVALID, text.getBackground().getRGB());
		assertEquals("number_of_elements_equals_to experts", text.getToolTipText());
	}

	@Test
	public void arrayRelationCountsAnotherArrayAndTakesASpinnersNumber() {
		Variable costs = variable("costs", "Float", true);
		costs.getArrayRelations().addArrayRelation(new ArrayRelation("number_of_elements_equals_to", "weights"));
		costs.getArrayRelations().addArrayRelation(new ArrayRelation("number_of_elements_equals_to", "k"));
		text("costs", "1;2;3");
		Text weights = text("weights", "0.2;0.3;0.5");
		spinner("k", EVariableTypes.Integer, 0, 3);
		Validator validator = new ArrayRelationVariableValidator(controls, types, costs, "Array", null);
		validator.validate();
		assertTrue(validator.isValid());
		weights.setText("0.5;0.5");
		validator.validate();
		assertFalse(validator.isValid());
	}

	@Test
	public void arrayRestrictionsListEveryBrokenOne() {
		Variable quantifiers = variable("quantifiers", "Float", true);
		quantifiers.getArrayRestrictions().addArrayRestriction(new ArrayRestriction("number_of_elements", "2"));
		quantifiers.getArrayRestrictions().addArrayRestriction(new ArrayRestriction("element_upper_limit", "1"));
		Text text = text("quantifiers", "0.3;0.8");
		Validator validator = new ArrayRestrictionVariableValidator(controls, types, quantifiers, "Array");
		validator.validate();
		assertTrue(validator.isValid());
		assertEquals("Array", text.getToolTipText());
		text.setText("0.3;0.8;1.5");
		validator.validate();
		assertFalse(validator.isValid());
		assertEquals(INVALID, text.getBackground().getRGB());
		// Only the number of lines is checked, not their wording.
		assertEquals(2, text.getToolTipText().split("\n").length, text.getToolTipText());
	}

}
