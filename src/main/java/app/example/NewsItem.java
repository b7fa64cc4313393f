/*
 * Plain holder for one news item: seven public string fields with no validation or parsing, plus a
 * debug toString.
 */
package app.example;

public final class NewsItem {
	   
    	public String pubDate;
    	public String title;
        public String description;        
        public String content;        
        public String isPermaLink;
        public String image;
        public String link;
        
        @Override
        public final String toString() {
            // Prints every field in declaration order inside "News{...}"; string concatenation
            // turns a null field into the text null.
            return "News{" +
                    "pubDate='" + pubDate + '\'' +
                    ", title='" + title + '\'' +
                    ", description='" + description + '\'' +
                    ", content='" + content + '\'' +
                    ", isPermaLink='" + isPermaLink + '\'' +
                    ", image='" + image + '\'' +                  
                    ", link='" + link + '\'' +
                    
                    '}';           
        
        }
}
