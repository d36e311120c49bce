// Stand-in for the gift images the real gifts bucket holds: uploads each gift of the backend's
// catalogue (backend/gifts.json) to the local S3 server, one placeholder PNG (backend/gifts/<fileName>.png)
// for the thumbnail (index 0) and every frame (1..numberOfFiles), for every screen density, under
// <categoryName>/android/<density>/<fileName>/<fileName>_<index>.png (the app reads the index after the one "_").
//
// Usage: node seed-gifts.js <port> <bucket> <backend dir>
const fs = require('fs');
const http = require('http');
const path = require('path');

const [port, bucket, dir] = process.argv.slice(2);
const catalogue = JSON.parse(fs.readFileSync(path.join(dir, 'gifts.json'), 'utf8'));
const densities = ['ldpi', 'mdpi', 'hdpi', 'xhdpi', 'xxhdpi', 'xxxhdpi'];

function put(key, body) {
    return new Promise((resolve, reject) => {
        const request = http.request({host: '127.0.0.1', port: port, method: 'PUT', path: '/' + bucket + '/' + key,
            headers: {'Content-Type': 'image/png', 'Content-Length': body.length}}, (response) => {
            response.resume();
            response.statusCode === 200 ? resolve() : reject(new Error(key + ': HTTP ' + response.statusCode));
        });
        request.on('error', reject);
        request.end(body);
    });
}

(async () => {
    let count = 0;
    for (const gift of catalogue.gifts) {
        const category = catalogue.categories.find((c) => c.categoryId === gift.categoryId).categoryName;
        const image = fs.readFileSync(path.join(dir, 'gifts', gift.fileName + '.png'));
        for (const density of densities) {
            for (let index = 0; index <= gift.numberOfFiles; index++) {
                await put(`${category}/android/${density}/${gift.fileName}/${gift.fileName}_${index}.png`, image);
                count++;
            }
        }
    }
    console.log(`s3: ${count} gift images in ${bucket}`);
})().catch((e) => {
    console.error('s3: gift images failed: ' + e.message);
    process.exit(1);
});
