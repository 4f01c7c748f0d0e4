// Stand-in for outlander.showcaseview's ShowcaseViewBuilder (the library is not available here):
// the app only declares a field of this type.
package outlander.showcaseview;

public class ShowcaseViewBuilder {
}
