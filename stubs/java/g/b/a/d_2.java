// Stand-in for the obfuscated "not null" annotation that the IronSource SDK's Kotlin interfaces
// (com.ironsource.mediationsdk.SetAPSInterface) put on their parameters.
package g.b.a;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface d_2 {
}
