// Stand-in for JEI's IFocusFactory.
package mezz.jei.api.recipe;

public interface IFocusFactory {
}
